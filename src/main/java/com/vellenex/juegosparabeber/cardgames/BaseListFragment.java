/*
 * Abstract fragment that loads a list's items in the background and shows them in a
 * CustomRecyclerView, or shows an empty-state image and text when there are none. The host
 * activity must implement PageListener and OnWindowFocusListener. Scroll direction is forwarded to
 * the host as page shown or hidden. Loaded items are handed over only once the host window has
 * focus. Subclasses supply the adapter, the loading and the data binding through the abstract
 * methods, and choose a layout manager with setLayoutType or applyLayout.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.CustomLayoutManagers.CustomLinearLayoutManager;
import com.vellenex.juegosparabeber.CustomLayoutManagers.CustomStaggeredGridLayoutManager;
import com.vellenex.juegosparabeber.CustomLayoutManagers.GridAutofitLayoutManager;
import com.vellenex.juegosparabeber.CustomViews.CustomRecyclerView;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.adapters.ItemAdapter;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.newutilities.AnimationUtils2;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment implements
		PageListener {

	/**
	 * Lets the host report window focus, so the background load can wait for it before it delivers
	 * items.
	 */
	public interface OnWindowFocusListener {
		boolean isFocused();
	}
	
	protected ProgressBar progressBar;
	protected LinearLayout emptyLayout;
	protected TextView emptyText;
    protected ImageView emptyImage;
	public CustomRecyclerView recyclerView;
    protected CoordinatorLayout coordinatorLayout;
	protected PageListener recViewListener;
    protected Resources resources;
    protected AdManager adDispenser;
    protected OnWindowFocusListener windowFocusListener;

	/**
	 * Saved under "recViewPosition" and restored on recreation. After the first load it is
	 * scrolled to only when the list is not empty.
	 */
	protected int scrollPosition = 0;
	protected Toast toast2;
    View rootView;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// On recreation the scroll position is read and, as setRetainInstance(true) keeps this
		// instance and its fields, the rootView built before is returned; a new instance made
		// after the process was killed has none yet and builds it.
		if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("recViewPosition", 0);
        }
        if (savedInstanceState == null || rootView == null) {
			toast2 = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
            database = GameDatabase.getInstance(getContext());
            // resources must be set before showEmptyState below, which reads it for the text
            // color.
            resources = getContext().getResources();
			setRetainInstance(true);
            initAdDispenser();
            setupAdapter();
            rootView = inflater.inflate(R.layout.customrecyclerview, container, false);
            coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.rec_and_fab_coordinatorLayout);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty_recview);
            emptyImage = (ImageView) rootView.findViewById(R.id.iv_empty_recview);
            emptyText = (TextView) rootView.findViewById(R.id.tv_empty_recview);
            showEmptyState(resources.getDrawable(R.drawable.ic_sentiment_dissatisfied_black_48dp), resources.getString(R.string.Empty_list_));
			setHasOptionsMenu(true);
			recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.recyclerView);
			recyclerView.setHasFixedSize(true);
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					if (recViewListener != null) {
						// dy of 0 reports nothing, so horizontal or zero-distance scrolls leave
						// the host's button as it is.
						if (dy < 0) { // Scrolling up.
							recViewListener.onPageShown();
						} else if (dy > 0) { // Scrolling down.
							recViewListener.onPageHidden();
						}
					}
				}
			});
			// Runs last, because loadData shows progressBar, which has to be found first.
			loadData();
		}
		return rootView;
	}

    protected void initAdDispenser() {
        if(getActivity() instanceof BaseActivity) {
            adDispenser = ((BaseActivity) getActivity()).getAdDispenser();
        }
    }

    protected abstract void setupAdapter();

    protected void setLayoutType (int layoutType) {
        // Passes 1 as the span, which is used only by layout type 3.
        applyLayout(layoutType, 1);
    }

    protected void applyLayout (int layoutType, int optionalSpacan) {
        // Nothing changes until an adapter is attached. 1 is an auto-fit grid sized by the view
        // width dimension, 2 a vertical list, and 3 a vertical staggered grid with optionalSpacan
        // columns. Any other value keeps the current layout manager but still sets the item
        // animator.
        if(recyclerView.getAdapter() != null) {
            switch (layoutType) {
                case 1:
                    recyclerView.setLayoutManager(
                            new GridAutofitLayoutManager(getContext(), (int)getResources().getDimension(R.dimen.customview_sicv_vertical_width)));
                    break;
                case 2:
                    recyclerView.setLayoutManager(
                            new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    break;
                case 3:
                    recyclerView.setLayoutManager(
                            new CustomStaggeredGridLayoutManager(optionalSpacan, StaggeredGridLayoutManager.VERTICAL));
                    break;
            }
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    protected abstract ArrayList<?> loadItems();

    protected abstract void setData(ArrayList<?> items);

	public CustomRecyclerView getRecyclerView() {
		return recyclerView;
	}

	public ItemAdapter getAdapter2() {
		return (ItemAdapter) getRecyclerView().getAdapter();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Both interfaces are required; a host missing either one fails at attach with a
		// RuntimeException. Both references are cleared again in onDetach.
		if (!(activity instanceof PageListener)) {
			throw new RuntimeException(activity.toString() + " must implement OnRecViewInteractionListener");
		}
        recViewListener = (PageListener) activity;
		if (!(activity instanceof OnWindowFocusListener)) {
			throw new RuntimeException(activity.toString() + " must implement OnWindowHasFocusListener");
		}
		windowFocusListener = (OnWindowFocusListener) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		recViewListener = null;
		windowFocusListener = null;
	}
    
    public void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		BitmapUtils2.setLoading(getActivity(), true);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				// The raw AsyncTask passes an Object array; executeOnExecutor below passes a Void
				// array, so the cast holds.
				return loadItemsInBackground((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				if (isAdded()) showLoadedItems((ArrayList) result);
			}

			protected ArrayList<?> loadItemsInBackground(Void... params) {
				ArrayList<?> loadedItems = loadItems();
				// Waits until the host window has focus
				OnWindowFocusListener focusListener;
				while ((focusListener = windowFocusListener) != null && !focusListener.isFocused()) {
				}
				return loadedItems;
			}

			protected void showLoadedItems(ArrayList<?> items) {
				progressBar.setVisibility(View.GONE);
				// On the first load setData must attach an adapter, because updateEmptyView and
				// later loads read getAdapter2. Later loads replace the adapter's items and redraw
				// them.
				if (getAdapter2() == null) {
					setData(items);
					if (items.size() > 0) {
						getRecyclerView().getLayoutManager().scrollToPosition(scrollPosition);
					}
				} else {
					getListAdapter().setItems(items);
					getListAdapter().notifyDataSetChanged();
				}
				updateEmptyView();
				// Tells the host the list changed, with no item and no fragment selection, and
				// refreshes the empty view again.
				onItemChanged(null, BaseListFragment.this, false);
				BitmapUtils2.setLoading(getActivity(), false);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public ItemAdapter getListAdapter() {
		return getAdapter2();
	}

    public void refresh() {
        loadData();
    }



    protected void showEmptyState(Drawable drawable, String emptyMessage) {
        emptyImage.setImageDrawable(drawable);
        emptyImage.setAlpha(0.26f);

        emptyText.setText(emptyMessage);
        emptyText.setTextColor(resources.getColor(R.color.icon_inactive));
    }
	
	@Override
	public void onItemChanged(@Nullable Object object, Fragment fragment, boolean selectFragment) {
		recViewListener.onItemChanged(object, this, selectFragment);
		updateEmptyView();
	}

	private void updateEmptyView() {

		int itemCount = getAdapter2().getItemCount();
		// For example, with 0 items and the list visible, the list fades out over 150 ms, then the
		// empty layout is made visible and fades in over 150 ms.
		final View viewToShow = itemCount > 0 ? recyclerView : emptyLayout;
        final View viewToHide = itemCount > 0 ? emptyLayout : recyclerView;

        // When the view to hide is already not visible, nothing happens, so repeat calls with the
        // same count do not animate again.
        if (viewToHide.getVisibility() == View.VISIBLE) {
            Animator animator = AnimationUtils2.fadeOut(viewToHide, new LinearInterpolator());
            animator.setDuration(150);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    viewToHide.setVisibility(View.GONE);
                    viewToShow.setVisibility(View.VISIBLE);
                    AnimationUtils2.fadeIn(viewToShow, new LinearInterpolator()).setDuration(150).start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
	}

    protected GameDatabase getDatabase() {
        return database;
    }

    /**
     * Set once in onCreateView to the GameDatabase instance.
     */
    private  GameDatabase database;

    protected Object getItemAt(int index) {
        return getAdapter2().getItemAt(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("recViewPosition", scrollPosition);
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {

    }
}
