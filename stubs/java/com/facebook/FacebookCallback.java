// Stand-in for the Facebook SDK's login result callback.
package com.facebook;

public interface FacebookCallback<T> {
}
