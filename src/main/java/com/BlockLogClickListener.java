/*
 * Callback that receives the block-log entry whose row was tapped.
 */
package com;

public interface BlockLogClickListener {

    void onItemClick(BlockLogItem item);
}
