/*
 * Callback type with one method that receives a single value of type V.
 */
package com;

public interface ValueCallback<V>{

    void accept( V value );
};
