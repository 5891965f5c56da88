/*
 * Password reset response that adds no fields to the base response.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class ResetPasswordResponse extends ApiResponseBase {
    public ResetPasswordResponse() {
    }
}
