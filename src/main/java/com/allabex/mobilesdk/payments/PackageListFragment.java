/*
 * Shows the purchasable packages as a horizontal list and serves as the view that PaymentPresenter
 * drives. onAttach takes the host activity as PackageListListener, and onCreate reads the auth
 * session, category and preselection flag from the activity's intent and initializes the
 * presenter. onCreateView then builds the RecyclerView, adapter and snap helper. When the
 * presenter delivers packages, showPackages picks single-package or show-all mode through
 * setSelectionState, which later runs updateLayout. The fields showingAll and selectedPosition are
 * mirrored into the adapter. onStop cancels the Rx work collected in RxHelper and unregisters the
 * shared receiver, and onDetach destroys the presenter.
 */
package com.allabex.mobilesdk.payments;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allabex.mobilesdk.R;
import com.allabex.mobilesdk.auth.model.AuthParcelable;
import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.payments.model.JagexProducts;
import com.allabex.mobilesdk.payments.utils.PackageItemDecoration;
import com.allabex.mobilesdk.payments.utils.PackageListListener;
import com.allabex.mobilesdk.payments.utils.PackageSnapHelper;
import com.allabex.mobilesdk.payments.utils.ReceiverRegistry;
import com.allabex.mobilesdk.payments.utils.RxHelper;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link PackageListListener} interface.
 */
public class PackageListFragment extends Fragment implements PaymentPresenter.PaymentView {

    @BindView(R.id.categoryList)
    RecyclerView recyclerView;
    @BindView(R.id.package_layout)
    ConstraintLayout packageLayout;

    private PackageListRecyclerViewAdapter adapter;
    private PackageSnapHelper snapHelper;

    /**
     * True while the whole list is shown and false while a single package is focused; updateLayout
     * and scrollToSelectedPackage branch on it.
     */
    private boolean showingAll;
    /**
     * Index of the focused package in the adapter; it is used as the snap target and as the scroll
     * target.
     */
    private int selectedPosition;
    private PackageListListener listener;
    private PaymentPresenter presenter;
    /**
     * Category id taken from the intent; showPackages compares it with
     * PackageCategory.CATEGORY_ALL to choose the mode.
     */
    private int category;
    /**
     * When true, showPackages limits the adapter to the category and focuses index 0 instead of
     * looking the category up.
     */
    private boolean categoryPreselected;
    private AuthSession authSession;

    /**
     * get the payment presenter - create presenter, if needed
     * @return  the PaymentPresenter
     */
    private PaymentPresenter getPresenter() {
        // onCreate calls this first, so the presenter field is already set when onCreateView hands
        // it to the adapter.
        if (presenter == null) {
            presenter = new PaymentPresenter(this, getActivity(), authSession);
        }
        return presenter;
    }

    /**
     * Updates the layout according to selected package and view mode
     */
    private void updateLayout() {
        // The cast requires the list's parent to be a ConstraintLayout, as in
        // fragment_package_list.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        LinearLayoutManager layoutManager;
        // Show-all mode detaches the snap helper by attaching it to null, so the list scrolls
        // freely, and the list only wraps its content.
        if (showingAll) {
            listener.onShowAllPackages();
            snapHelper.attachToRecyclerView(null);

            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);
        } else {
            // Single mode stretches the list to full width and snaps again.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(params);

            snapHelper.attachToRecyclerView(recyclerView);

            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The bias depends on where the selected item sits on screen: 1 if it is the last
            // fully visible item, 0 if it is the first, and 0.5 otherwise. For example, with items
            // 2 to 4 fully visible and item 4 selected, the bias is 1.
            if (layoutManager.findLastCompletelyVisibleItemPosition() == selectedPosition) {
                adapter.setPositionBias(1f);
                adapter.setAnimationBias(1f);
            } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == selectedPosition) {
                adapter.setPositionBias(0f);
                adapter.setAnimationBias(0f);
            } else {
                adapter.setPositionBias(0.5f);
                adapter.setAnimationBias(0.5f);
            }
        }

        recyclerView.invalidate();
        // Pins snapping to the selected item; scrollToSelectedPackage later sets it back to -1.
        snapHelper.setSnapPosition(selectedPosition);
        recyclerView.getAdapter().notifyItemChanged(selectedPosition);

        // scroll to selected package
        if (recyclerView.getAdapter().getItemCount() < 3) {
            // Only lists of fewer than three items are scrolled here; on tablets the scroll is
            // posted 5 ms later instead of running at once.
            if (getResources().getBoolean(R.bool.isTablet)) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(selectedPosition);
                    }
                }, 5);
            } else {
                recyclerView.scrollToPosition(selectedPosition);
            }
        }
    }

    /**
     * Refresh the item display after a short delay, with item animations switched off meanwhile
     *
     * @param position the item that is not refreshed
     * @param loadingAll whether all packages are shown; no item is refreshed then
     */
    private void refreshItems(final int position, final boolean loadingAll) {
        // The animator is saved and removed so that the batch of change notifications does not
        // animate; onComplete puts it back.
        final RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        recyclerView.setItemAnimator(null);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Emits each index from 0 to count-1 and delivers it on the main thread, where
                // adapter notifications must run. For example, with 4 items, position 1 and
                // loadingAll false, items 0, 2 and 3 are refreshed.
                Observable.range(0, recyclerView.getAdapter().getItemCount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Stored so that RxHelper.clearDisposables in onStop can cancel
                                // the stream.
                                RxHelper.addDisposable(d);
                            }

                            public void handlePosition(Integer pos) {
                                if (pos != position && !loadingAll) {
                                    adapter.notifyItemChanged(pos);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Integer pos) {
                                handlePosition(pos);
                            }

                            @Override
                            public void onComplete() {
                                recyclerView.setItemAnimator(animator);
                            }
                        });
            }
        }, getContext().getResources().getInteger(R.integer.package_list_load_delay));
    }

    @Override
    public void onPaymentsReady() {

    }

    @Override
    public void onPaymentsCleared() {

    }

    /**
     * Show pending transactions dialog
     */
    @Override
    public void showPendingTransactionsDialog() {
        // Posted to the UI thread so that the dialog is built there whichever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.PENDING_TRANSACTIONS);
                // Since the dialog is not cancelable, it only closes through a button, and each
                // button first reports the user's choice to handlePendingTransactions.
                builder.setMessage(R.string.PENDING_TRANSACTION_MESSAGE)
                        .setCancelable(false)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getPresenter().handlePendingTransactions(true);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getPresenter().handlePendingTransactions(false);
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public void closeScreen() {
        listener.finish();
    }

    /**
     * Sets up the whole list for viewing
     */
    public void showAllPackages() {
        // -1 clears the adapter's selection before it switches to show-all.
        adapter.setSelectedPosition(-1);
        adapter.setShowingAll(true);
        showingAll = true;
        updateLayout();
        scrollToSelectedPackage();
    }

    /**
     * Scroll to the detailed view of the package once all the views are loaded
     */
    public void scrollToSelectedPackage() {
        // No delay in show-all mode; in single mode the refresh pass waits 200 ms.
        int delay = showingAll ? 0 : 200;
        Observable.range(0, adapter.getItemCount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        RxHelper.addDisposable(d);
                    }

                    public void handlePosition(Integer pos) {
                        // Every item except the selected one gets a change notification.
                        if (pos != selectedPosition) {
                            recyclerView.getAdapter().notifyItemChanged(pos);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer pos) {
                        handlePosition(pos);
                    }

                    @Override
                    public void onComplete() {
                        // After the pass, the list scrolls to the selection. In single mode it is
                        // nudged by one pixel and then gets a second, delayed refresh through
                        // refreshItems.
                        recyclerView.getLayoutManager().scrollToPosition(selectedPosition);
                        if (!showingAll) {
                            recyclerView.smoothScrollBy(1, 0);
                            refreshItems(selectedPosition, showingAll);
                        }

                        // reset the snap position once the delay has passed
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snapHelper.setSnapPosition(-1);
                            }
                        }, getContext().getResources().getInteger(R.integer.snap_reset_delay));
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_list, container, false);
        // Fills recyclerView and packageLayout; it must run before either field is used below.
        ButterKnife.bind(this, view);

        // listener comes from onAttach and presenter from onCreate, both of which run before
        // onCreateView.
        adapter = new PackageListRecyclerViewAdapter(getContext(), listener, presenter);
        adapter.setHasStableIds(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new PackageItemDecoration(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.getLayoutManager().setItemPrefetchEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The helper is not attached here; updateLayout attaches or detaches it according to the
        // mode.
        snapHelper = new PackageSnapHelper();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at once with a RuntimeException.
        if (context instanceof PackageListListener) {
            listener = (PackageListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    /**
     * hand a purchase over to the presenter
     */
    public void handlePurchase(Purchase purchase) {
        getPresenter().handlePurchase(purchase);
    }

    /**
     * Forward a result to the listener
     * @param systemDescription the basic (system) description
     * @param status the status
     */
    @Override
    public void forwardResult(String systemDescription, String status) {
        listener.forwardResult(systemDescription, status);
    }

    /**
     * Show list of available packages
     *
     * @param packages list of available packages
     */
    @Override
    public void showPackages(final List<JagexProducts> packages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so the adapter is changed there.
                adapter.setPackages(packages);

                // With a preselected category the adapter is limited to it, and index 0 is
                // focused. Otherwise the category's position is looked up in the full list.
                if (categoryPreselected) {
                    adapter.showOnlyCategory(category);
                }

                // A specific category opens single mode on its package, while CATEGORY_ALL opens
                // show-all mode at index 0.
                if (category != PackageCategory.CATEGORY_ALL.getId()) {
                    int preselectedIndex = 0;
                    if (!categoryPreselected) {
                        preselectedIndex = adapter.getCategoryPosition(category);
                    }
                    adapter.setShowingAll(false);
                    adapter.setSelectedPosition(preselectedIndex);

                    setSelectionState(false, preselectedIndex);
                    recyclerView.scrollToPosition(preselectedIndex);
                } else {
                    adapter.setShowingAll(true);
                    adapter.setSelectedPosition(0);

                    setSelectionState(true, 0);
                    // The view cache and prefetch count are sized to all but one package; for
                    // example, 6 packages give 5 of each.
                    recyclerView.setItemViewCacheSize(packages.size() - 1);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(packages.size() - 1);
                    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

                    // scroll to the last package, then back to the first
                    adapter.notifyDataSetChanged();
                    // Jumping to the end lays out the far items before the posted scroll returns
                    // to the start 50 ms later.
                    recyclerView.scrollToPosition(packages.size() - 1);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * Update the selection state (mode, position) of the adapter
     *
     * @param showAll showing all packages now?
     * @param position position of currently selected package
     */
    public void updateSelection(boolean showAll, int position) {
        // Unlike setSelectionState, this only changes the adapter and redraws one item; the
        // fragment's own showingAll and selectedPosition stay as they are.
        adapter.setSelection(showAll, position);
        adapter.notifyItemChanged(position);
    }

    /**
     * Set the selection state (mode, position) directly
     * @param showAll showing all packages?
     * @param position position of selected package
     */
    public void setSelectionState(boolean showAll, int position) {
        // These fields are stored first because updateLayout reads them when it runs later.
        showingAll = showAll;
        selectedPosition = position;

        // A 5-pixel scroll goes first, and updateLayout waits 50 ms, so the visible positions it
        // reads reflect that scroll.
        recyclerView.smoothScrollBy(5, 0);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayout();
            }
        }, 50);
    }

    /**
     * Show a toast
     *
     * @param messageRes resource/string of message to display
     */
    @Override
    public void showToast(final int messageRes) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), messageRes, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped and the presenter destroyed, so after a new attach getPresenter
        // builds a fresh presenter.
        listener = null;
        // destroy presenter
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold the auth parcelable, the category and the preselection flag;
        // authSession has to be set before getPresenter builds the presenter.
        Bundle data = getActivity().getIntent().getExtras();
        AuthParcelable authParcelable = data.getParcelable(PackageListExtras.EXTRA_AUTH);
        category = data.getInt(PackageListExtras.EXTRA_CATEGORY);
        categoryPreselected = data.getBoolean(PackageListExtras.EXTRA_CATEGORY_PRESELECTED);
        authSession = authParcelable.getAuthSession();

        // getPresenter never returns null here, so this block always runs.
        if (getPresenter() != null) {
            try {
                // The shared receiver is unregistered before initialize; the
                // IllegalArgumentException raised when it is not registered is caught and only
                // logged.
                getActivity().unregisterReceiver(ReceiverRegistry.receiver);
            } catch (IllegalArgumentException exc) { exc.printStackTrace(); }
            getPresenter().initialize(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * unregister broadcast receiver
     */
    @Override
    public void onStop() {
        // Disposables are cleared before the receiver is unregistered so stream callbacks stop
        // first. A second stop finds it already unregistered, as onCreate may.
        RxHelper.clearDisposables();
        // The receiver may already have been unregistered here or in onCreate, so the same
        // exception is caught.
        try {
            getActivity().unregisterReceiver(ReceiverRegistry.receiver);
        } catch (IllegalArgumentException exc) { exc.printStackTrace(); }
        super.onStop();
    }
}
