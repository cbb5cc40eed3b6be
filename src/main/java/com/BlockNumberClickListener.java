package com;

/**
 * Callback that receives the blocked-number entry whose row was tapped.
 */
public interface BlockNumberClickListener {

    void onItemClick(BlockNumberItem item);
}
