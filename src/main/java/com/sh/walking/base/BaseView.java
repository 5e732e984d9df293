/*
 * Declares no members, so implementing it adds no methods.
 */
package com.sh.walking.base;

public interface BaseView
{

}
