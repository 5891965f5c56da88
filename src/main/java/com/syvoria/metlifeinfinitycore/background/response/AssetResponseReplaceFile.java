/*
 * Replace-file response with exactly the same shape as the asset-add response.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AssetResponseReplaceFile extends AssetResponseAdd {
}
