/*
 * Shows and hides a set of floating action buttons according to the scroll state of one
 * RecyclerView or one ListView. Each constructor wraps the buttons in FabTaskPair objects and
 * attaches a scroll listener. When scrolling starts with every button showing, all of them are
 * hidden. When it stops, a DelayedShowTask is launched per button. The needsUpdate flag, shared by
 * the listeners and the tasks' onShown callback, gates that launch.
 */
package com.vellenex.juegosparabeber.classes;

import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.vellenex.juegosparabeber.fabdelay.DelayedShowTask;

import java.util.ArrayList;

/**
 * This class allows to show up or hide animated Floating Action Buttons by scrolling RecyclerViews or ListViews.
 */
public class FabScrollController {
	
	private final int showState = 1, hideState = 0;
	
	private boolean needsUpdate = false;
	private RecyclerView recyclerView;
	private RecyclerView.OnScrollListener recyclerScrollListener;
	private ListView listView;
	private AbsListView.OnScrollListener listScrollListener;
	private ArrayList<FabTaskPair> buttons;
	
	/**
	 * Holds a button with the latest task launched for it so the next stop can cancel it; task is
	 * null before the first launch.
	 */
	private class FabTaskPair {
		FloatingActionButton button;
		DelayedShowTask task;
		
		public FabTaskPair(FloatingActionButton button, DelayedShowTask task) {
			this.button = button;
			this.task = task;
		}
	}
	
	public FabScrollController(RecyclerView lv, FloatingActionButton ... buttons) {
		this.recyclerView = lv;
		this.buttons = new ArrayList<FabTaskPair>();
		addButtons(buttons);
		detachScrollListener();
		attachRecyclerListener();
	}
	
	public FabScrollController(ListView lv, FloatingActionButton ... buttons) {
		this.listView = lv;
		this.buttons = new ArrayList<FabTaskPair>();
		addButtons(buttons);
		// A ListView holds a single scroll listener, so any earlier one is dropped before this
		// controller's is set.
		detachScrollListener();
		attachListViewListener();
	}
	
	public void detachScrollListener() {
		if (listView != null) {
			listView.setOnScrollListener(null);
			listScrollListener = null;
		} else if (recyclerView != null) {
			recyclerView.removeOnScrollListener(recyclerScrollListener);
			recyclerScrollListener = null;
		}
	}

	
	private void addButtons(FloatingActionButton ... buttons) {
		for (int i=0; i < buttons.length; i++) {
			this.buttons.add(new FabTaskPair(buttons[i], null));
		}
	}
	
	private void attachRecyclerListener() {
		recyclerScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
				// State 0 is idle, reached when scrolling ends; any other state hides the buttons.
				if (scrollState == 0) animateButtons();
				else {
					needsUpdate = true;
					onScrollActive();
				}
			}
		};
		recyclerView.addOnScrollListener(recyclerScrollListener);
	}
	
	private void attachListViewListener() {
		listScrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0) animateButtons();
				else {
					needsUpdate = true;
					onScrollActive();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// needed for scroll state changed event, not used here
			}
		};
		listView.setOnScrollListener(listScrollListener);
	}
	
	private void onScrollActive() {
		// Acts only when every button reports isShown, so a partly hidden set is left as it is.
		if (allButtonsShown()) setButtonsVisible(hideState);
	}

	private void animateButtons() {
		if (needsUpdate) {
			for (int i = 0; i < buttons.size(); i++) {
				FabTaskPair pair = buttons.get(i);
				// The old task gets cancelIfRunning before its reference is replaced, leaving one
				// live task per button.
				if (pair.task != null) pair.task.cancelIfRunning();
				pair.task = new DelayedShowTask(pair.button, new DelayedShowTask.Callback() {
					@Override
					public void onShown() {
						needsUpdate = true;
					}
				});
				// The thread pool lets the buttons' tasks run side by side instead of queueing on
				// the serial executor.
				pair.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	private boolean allButtonsShown() {
		boolean result = true;
		for (int i = 0; result && i < buttons.size(); i++) {
			result = buttons.get(i).button.isShown();
		}
		return result;
	}
	
	private void setButtonsVisible(int state) {
		FloatingActionButton button;
		for (FabTaskPair pair : buttons) {
			button = pair.button;
			if (state == showState) button.show();
			else button.hide();
		}
	}
}
