/*
 * Click callback that receives the clicked item's position and its view.
 */
package listener;

import android.view.View;

/**
 * button 基本控制
 */
public interface OnMyItemClickListener {
    void OnItemClick(int position , View v);
}
