/*
 * Lays out up to rows x columns items as a grid of icon-and-label cells on a full-size translucent
 * layer added to the parent. show rebuilds the whole view tree each time from the current items,
 * and hide removes it. isShowing depends only on whether a layer exists. The inflater passed to
 * the constructor is not used.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a screen shows over its layout: a grid of items (icon, pressed icon, label) on a dim
 * layer. A tap on an item hides the menu and hands the item to the listener; a tap beside hides it.
 */
public class MenuManager {

	public interface MenuListener {
		void handleMenuItem(MenuItem item);
	}

	private final Activity activity;
	private final MenuListener listener;
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private int rows = 4, columns = 4;
	private FrameLayout layer;

	/**
	 * The listener receives every tapped item, after the menu has been hidden.
	 */
	public MenuManager(Activity activity, MenuListener listener, LayoutInflater inflater) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setItems(List<MenuItem> items) {
		this.items = items;
	}

	public boolean isShowing() {
		return layer != null;
	}

	/** Shows the items, at most rows x columns of them, over parent. */
	public void show(ViewGroup parent) {
		// Hiding first keeps two calls to show from stacking two layers.
		hide();
		GridLayout grid = new GridLayout(activity);
		// Columns shrink to the item count and never go below 1: 3 items with 4 columns give 3
		// columns, and no items still gives 1.
		grid.setColumnCount(Math.max(1, Math.min(columns, items.size())));
		// With 4 rows and 4 columns at most 16 items show; the rest are left out.
		int max = Math.min(items.size(), rows * columns);
		for (int i = 0; i < max; ++i) {
			final MenuItem item = items.get(i);
			LinearLayout cell = new LinearLayout(activity);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(16, 16, 16, 16);
			ImageView icon = new ImageView(activity);
			StateListDrawable states = new StateListDrawable();
			// The pressed state is added before the empty state set, because a StateListDrawable
			// uses the first matching entry and the empty set matches every state.
			if (item.getPressedIcon() != null)
				states.addState(new int[] {android.R.attr.state_pressed},
						new BitmapDrawable(activity.getResources(), item.getPressedIcon()));
			if (item.getIcon() != null)
				states.addState(new int[0], new BitmapDrawable(activity.getResources(), item.getIcon()));
			icon.setImageDrawable(states);
			// The icon takes the pressed state from its cell, so pressing anywhere on the cell
			// shows the pressed icon.
			icon.setDuplicateParentStateEnabled(true);
			cell.addView(icon);
			TextView label = new TextView(activity);
			label.setText(item.getLabel());
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.CENTER);
			cell.addView(label);
			cell.setClickable(true);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding before calling the listener lets the listener show a new menu without
					// this hide removing it.
					hide();
					listener.handleMenuItem(item);
				}
			});
			grid.addView(cell);
		}
		layer = new FrameLayout(activity);
		layer.setBackgroundColor(0xB0000000);
		// A clickable layer takes every tap that misses a cell, so taps do not reach the views
		// below and a tap outside the grid closes the menu.
		layer.setClickable(true);
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		layer.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void hide() {
		// With no layer showing, only the null assignment runs, so hide can be called at any time.
		if (layer != null && layer.getParent() != null)
			((ViewGroup) layer.getParent()).removeView(layer);
		layer = null;
	}
}
