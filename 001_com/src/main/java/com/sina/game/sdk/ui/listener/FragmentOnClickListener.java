package com.sina.game.sdk.ui.listener;

import android.view.View;

/** 
* @ClassName: FragmentOnClickListener
* @Description: TODO(监听器)
*/
public interface FragmentOnClickListener {
	
	/**
	 * @Title: onClick
	 * @Description: TODO(点击监听)
	 */
	public abstract void onClick(String str,View v);

}
