/*
 * Callback that receives the boolean reachability result from connectivity.
 */
package com.solvator.solvator;

interface cennectivity_call_back {
    void call_back(boolean stats);
}
