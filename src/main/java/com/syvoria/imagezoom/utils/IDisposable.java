/*
 * Contract for objects that release their resources when dispose is called.
 */
package com.syvoria.imagezoom.utils;

public interface IDisposable {
        public void dispose();
    }
