/*
 * Lets a pager page configure the host activity's shared title bar.
 */
package com.brabevia.mimi.ui;

import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public interface TitleBarAttention {
		public void initTitleBar(TitleBarViewControllerNew titleBarViewController);
}
