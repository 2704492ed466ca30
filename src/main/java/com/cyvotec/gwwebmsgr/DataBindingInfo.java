/*
 * An empty class whose only member is a public no-argument constructor.
 */
package com.cyvotec.gwwebmsgr;

public class DataBindingInfo {

    public DataBindingInfo()
    {
    }
}
