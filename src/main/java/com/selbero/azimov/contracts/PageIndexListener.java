/*
 * Callback that receives the position of the newly selected page.
 */
package com.selbero.azimov.contracts;

public interface PageIndexListener
{
    void onPageSelected(int position);
}
