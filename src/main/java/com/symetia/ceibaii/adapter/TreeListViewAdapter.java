/*
 * Base ListView adapter for a collapsible tree: it keeps the full node list, a list of search
 * results and the list of currently visible nodes, and rebuilds the visible list through
 * TreeHelper whenever expansion, data, online, alarm or checked state changes. Rebuilding runs on
 * BaseBiz's executor and swaps mNodes on the main thread before notifyDataSetChanged, with refresh
 * calls spaced at least 100 ms apart and re-sorting on online-status updates limited to once a
 * second. mShowState selects whether the search results or the full tree feed the visible list,
 * and the shared Constant.isSearching flag blocks row and mark clicks while a search runs.
 * Subclasses supply only the row view.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.symetia.ceibaii.biz.BaseBiz;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.utils.CeibaUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.TreeHelper;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

/**
 * 树形列表适配器
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    private static final String TAG = TreeListViewAdapter.class.getSimpleName();
    protected Context mContext;//上下文对象，作用于子类
    LayoutInflater mInflater;
    private String mSearchStr;
    private OnTreeNodeClickListener onTreeNodeClickListener;
    private OnTreeMarkClickListener onTreeMarkClickListener;
    private Disposable filterDisposable;
    /**
     * Must be set to SEARCH_STATUS through setShowState for search results to appear;
     * onSearchByKey does not change it.
     */
    private int mShowState = ShowState.NORMAL_STATUS;
    private List<Node> mNodes; // 所有可见节点
    private List<Node> mAllNodes; // 所有节点
    private List<Node> mSearchAllNodes = new ArrayList<>(); // 搜索结果所有节点
    /**
     * Each pending job is disposed before a new one of its kind starts, so only the latest search,
     * delayed refresh or delayed sort delivers its result.
     */
    private Disposable mSearchDisposable;
    private Disposable mIntervalRefreshDisposable;
    private Disposable mIntervalSortDisposable;
    //上次刷新树形列表时间，防止较短时间内重复刷新
    private long refreshExpandOrCollapseTime = 0;
    /**
     * Times of the last immediate refreshList and of the last re-sort in updateTreeOLState, used
     * for the 100 ms and 1 s spacing.
     */
    private long mRefreshListTime = 0;
    private long mSortIntervalTime = 0;

    /**
     * litview 监听事件
     *
     * @param tree              ListView
     * @param context           上下文
     * @param datas             数据
     * @param defaultExpandLevel 默认展开层级
     */
    <T> TreeListViewAdapter(ListView tree, final Context context, List<T> datas, int defaultExpandLevel) {
        mContext = context;
        /**
         * 过滤出所有可见的Node
         */
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        // The first visible list is built synchronously here, unlike later refreshes, so the first
        // draw already has rows.
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        mInflater = LayoutInflater.from(context);

        /**
         * 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布
         */
        tree.setOnItemClickListener((parent, view, position, id) -> {
            if (Constant.isSearching) {
                return;
            }
            // Taps within 100 ms of the last accepted tap are dropped; for example taps at 0, 60
            // and 130 ms toggle at 0 and 130 only.
            long curTime = System.currentTimeMillis();
            //在短时间内发生了重复刷新
            if ((curTime - refreshExpandOrCollapseTime) < 100L) {
                return;
            } else {
                refreshExpandOrCollapseTime = curTime;
            }
            expandOrCollapse(position);

            // The listener still gets the tapped node: the rebuilt mNodes is published later
            // through the main-thread scheduler, so this get still reads the old list.
            if (onTreeNodeClickListener != null) {
                onTreeNodeClickListener.onNodeClick(mNodes.get(position), position);
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeMarkClickListener(OnTreeMarkClickListener onTreeMarkClickListener) {
        this.onTreeMarkClickListener = onTreeMarkClickListener;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the visible list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Node node = mNodes.get(position);
        return getConvertView(node, position, convertView, parent);
    }

    public abstract View getConvertView(Node node, int position,
                                        View convertView, ViewGroup parent);

    /*
     * mark点击事件
     */
    public void OnTreeMarkClick(View view) {
        // During a search mark clicks are ignored; otherwise a listener must have been set through
        // setOnTreeMarkClickListener.
        if (Constant.isSearching) {
            return;
        }
        onTreeMarkClickListener.onMarkClick(view);
    }

    public void setShowState(int state) {
        mShowState = state;
    }

    /**
     * 相应ListView的点击事件 展开或关闭某节点
     */
    private void expandOrCollapse(int position) {
        LogUtils.INSTANCE.e(TAG, "expandOrCollapse mAllNodes size == " + mAllNodes.size());
        //根据下标获取被点击的节点
        Node n = mNodes.get(position);
        if (n == null) return;
        //如果当前节点不是子节点
        if (!n.isLeaf()) {
            //将当前的expand值取反赋值给新的值
            n.setExpand(!n.isExpand());
            //刷新列表
            refreshList();
        }
    }

    /**
     * 树形列表根据关键字搜索
     *
     * @param keyStr key
     */
    public void onSearchByKey(String keyStr) {
        // Disposing the previous search keeps its result from reaching filterAndNotifyData, so
        // only the latest key is drawn.
        disposeDisposable(mSearchDisposable);
        mSearchStr = keyStr;
        // With an empty key, the key is stored but nothing is searched or redrawn, and isSearching
        // is cleared, as no search is pending any more.
        if (StringUtil.INSTANCE.isEmpty(keyStr)) {
            Constant.isSearching = false;
            return;
        }
        Constant.isSearching = true;
        LogUtils.INSTANCE.d(TAG, "onSearchByKey()");
        // The search runs on BaseBiz's executor over the list returned by
        // CeibaUtils.deepCopy(mAllNodes), and the list is redrawn from the main thread once
        // mSearchAllNodes is ready.
        mSearchDisposable =
                Observable.fromCallable(() -> {
                    //最上面一层的根节点
                    List<Node> rootNodes = TreeHelper
                            .getRootNodes(CeibaUtils.deepCopy(mAllNodes));
                    //向下搜索等于key的所有节点
                    mSearchAllNodes = TreeHelper
                            .filterNodeByKey(rootNodes, new ArrayList<>(), keyStr);
                    //排序
                    mSearchAllNodes = TreeHelper.sortTree(mSearchAllNodes);
                    //设置搜索模式标记
                    TreeHelper.setEnterSearchMark(mSearchAllNodes);
                    return 0;
                })
                        .subscribeOn(Schedulers.from(BaseBiz.getMultiExe()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((retCode) -> {
                            LogUtils.INSTANCE.e(TAG, "onSearchByKey keyStr == " + keyStr + ", mSearchAllNodes len == " + mSearchAllNodes.size());
                            filterAndNotifyData();
                        });
    }


    /**
     * 刷新列表
     */
    public void refreshList() {
        // Debounce: a call within 100 ms of the last immediate refresh schedules one 100 ms later
        // instead, replacing any earlier pending one. For example calls at 0, 50 and 80 ms draw at
        // 0 and about 180 ms; a call at 120 ms would draw at once and cancel the pending one.
        long curTime = System.currentTimeMillis();
        //在短时间内发生了重复刷新
        disposeDisposable(mIntervalRefreshDisposable);
        if ((curTime - mRefreshListTime) < 100L) {
            mIntervalRefreshDisposable =
                    Observable.timer(100L, TimeUnit.MILLISECONDS)
                            .subscribe((l) -> filterAndNotifyData());
            return;
        } else {
            mRefreshListTime = curTime;
        }
        filterAndNotifyData();
    }

    /**
     * Also calls BaseBiz.cancelAllTask() on every call, before disposing the given job; a null or
     * already-disposed job is left alone.
     */
    private void disposeDisposable(Disposable disposable) {
        BaseBiz.cancelAllTask();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void filterAndNotifyData() {
        disposeDisposable(filterDisposable);
        // The visible list is made on the pool and swapped in on the main thread, where
        // getCount/getView read it.
        filterDisposable = Observable.fromCallable(() -> {
            List<Node> nodes;
            // The search list feeds the rows only in SEARCH_STATUS; group counts are recomputed on
            // the same list the rows come from.
            if (mShowState == ShowState.SEARCH_STATUS) {
                nodes = TreeHelper.filterVisibleNode(mSearchAllNodes);
                TreeHelper.setSearchGroupCount(mSearchAllNodes);
                // This and an empty search key clear isSearching, which lifts the click guards.
                Constant.isSearching = false;
            } else {
                nodes = TreeHelper.filterVisibleNode(mAllNodes);
                TreeHelper.setGroupCount(mAllNodes);
            }
            return nodes;
        }).subscribeOn(Schedulers.from(BaseBiz.getMultiExe()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((nodes) -> {
                    mNodes = nodes;
                    notifyDataSetChanged();
                });
    }

    /*
     * 状态展开/折叠
     */
    public void expandTree(Map<Integer, Object> expandMap) {
        LogUtils.INSTANCE.d(TAG, "expandTree()");
        // Expansion flags are applied to the full tree only, not to the search results.
        TreeHelper.expandTree(expandMap, mAllNodes);
        refreshList();
    }

    /*
     * 获取当前树展开情况
     */
    public Map<Integer, Object> getExpandMap() {
        return TreeHelper.getExpandMap(mAllNodes);
    }

    /*
     * 刷新树形列表数据
     */
    public void setTreeDatas(List<T> datas, int defaultExpandLevel, Set<String> subscribedCids) {
        LogUtils.INSTANCE.d(TAG, "setTreeDatas()，datas.size()=" + datas.size());
        // The list must be a CopyOnWriteArrayList of Node or the cast throws ClassCastException;
        // it is used as given, and the visible list is rebuilt synchronously.
        mAllNodes = (CopyOnWriteArrayList<Node>) datas;
        TreeHelper.setGPSSubscribe(subscribedCids, mAllNodes);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    /*
     * 刷新树形列表数据
     */
    public void refreshTreeDatas(List<T> news,
                                 Map<String, Integer> statusMap,
                                 Map<String, Long> alarmTypeMap,
                                 Map<Integer, Object> expandMap,
                                 Set<String> subscribedCids) {
        // Same cast rule as setTreeDatas; status, alarm, expansion and subscription flags are all
        // applied before sortTree reorders the list.
        mAllNodes = (CopyOnWriteArrayList<Node>) news;
        TreeHelper.setNodeOLStatus(statusMap, mAllNodes);
        TreeHelper.refreshNodeAlarmStatus(alarmTypeMap, mAllNodes);
        TreeHelper.expandTree(expandMap, mAllNodes);
        TreeHelper.setGPSSubscribe(subscribedCids, mAllNodes);
        mAllNodes = TreeHelper.sortTree(mAllNodes);
        if (mShowState == ShowState.SEARCH_STATUS) {
            // Re-running with the stored key rebuilds mSearchAllNodes from the new full tree; if
            // the key is empty only isSearching is cleared and nothing is redrawn.
            onSearchByKey(mSearchStr);
        } else {
            refreshList();
        }
    }

    /*
     * 刷新树形列表 上下线状态
     */
    public void updateTreeOLState(final Map<String, Integer> statusMap) {
        // In search state the status goes into both lists, so either view shows it without a new
        // search.
        TreeHelper.setNodeOLStatus(statusMap, mAllNodes);
        if (mShowState == ShowState.SEARCH_STATUS) {
            TreeHelper.setNodeOLStatus(statusMap, mSearchAllNodes);
        }

        // Re-sorting is limited to once per second: a call more than 1 s after the last sort sorts
        // now, otherwise a sort is scheduled 1 s later, replacing any pending one. For example
        // calls at 0 and 400 ms sort at 0 and about 1400 ms, the delayed sort stamping 400 as its
        // time.
        long currentTime = System.currentTimeMillis();
        disposeDisposable(mIntervalSortDisposable);
        if ((currentTime - mSortIntervalTime) > 1000L) {
            intervalTimeSort(currentTime);

            LogUtils.INSTANCE.d(TAG, "currentTime - mSortIntervalTime > 1000 mAllNodes size == " + mAllNodes.size());
        } else {
            mIntervalSortDisposable = Observable.timer(1000L,
                    TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.from(BaseBiz.getMultiExe()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        intervalTimeSort(currentTime);

                        LogUtils.INSTANCE.d(TAG, "timer 100  mAllNodes size == " + mAllNodes.size());
                        refreshList();
                        disposeDisposable(mIntervalSortDisposable);
                    });
        }
        // The list is redrawn on every call with the new status, even when the sort is deferred.
        refreshList();
    }

    private void intervalTimeSort(long currentTime) {

        mSortIntervalTime = currentTime;
        // Clearing mRefreshListTime makes the next refreshList draw at once instead of waiting 100
        // ms, so the new order shows straight away.
        mRefreshListTime = 0;
        mAllNodes = TreeHelper.sortTree(mAllNodes);
        if (mShowState == ShowState.SEARCH_STATUS) {
            mSearchAllNodes = TreeHelper.sortTree(mSearchAllNodes);
        }
    }

    /*
     * 刷新树形列表 告警状态
     */
    public void updateTreeAlarmState(final Set<String> alarmCids) {
        LogUtils.INSTANCE.d(TAG, "updateTreeAlarmStatus()");
        boolean refresh = TreeHelper.setNodeAlarmStatus(alarmCids, mAllNodes);
        // In the assignment below the search-list call stands before ||, so it runs even when
        // refresh is already true.
        if (mShowState == ShowState.SEARCH_STATUS) {
            // In search state, a change in either the search nodes or the full tree refreshes.
            refresh = TreeHelper.setNodeAlarmStatus(alarmCids, mSearchAllNodes) || refresh;
        }
        // Nothing is sorted or redrawn when no node's alarm state changed.
        if (!refresh) {
            return;
        }

        mAllNodes = TreeHelper.sortTree(mAllNodes);
        if (mShowState == ShowState.SEARCH_STATUS) {
            mSearchAllNodes = TreeHelper.sortTree(mSearchAllNodes);
        }

        refreshList();
    }

    /**
     * 刷新树形列表checked状态
     */
    public Observable<Integer> updateTreeCheckedState(final boolean checked, final Node pnode) {
        // Returns a cold Observable: nothing changes until the caller subscribes; the work runs on
        // the io scheduler, the result arrives on the main thread, and redrawing is left to the
        // caller.
        LogUtils.INSTANCE.e(TAG, "updateTreeCheckedState start mAllNodes count == " + mAllNodes.size());
        return Observable.fromCallable(() -> {
            // In search state only the search list is marked, not mAllNodes.
            if (mShowState == ShowState.SEARCH_STATUS) {
                TreeHelper.setSearchNodeCheckedStatus(checked, pnode, mSearchAllNodes);
            } else {
                TreeHelper.setNodeCheckedStatus(checked, pnode, mAllNodes);
            }
            LogUtils.INSTANCE.e(TAG, "updateTreeCheckedState end mAllNodes count == " + mAllNodes.size());
            return 0;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取树形列表订阅状态
     */
    public Set<String> getGPSSubscribe() {
        // Reads the search results while in search state, else the full tree; setGPSSubscribe
        // makes the same choice.
        List<Node> nodes = mShowState == ShowState.SEARCH_STATUS ? mSearchAllNodes : mAllNodes;
        return TreeHelper.getGPSSubscribe(nodes);
    }

    /**
     * 设置树形列表订阅状态
     *
     * @param subscribedCids set
     */
    public void setGPSSubscribe(Set<String> subscribedCids) {
        List<Node> nodes = mShowState == ShowState.SEARCH_STATUS ? mSearchAllNodes : mAllNodes;
        TreeHelper.setGPSSubscribe(subscribedCids, nodes);
    }

    public List<Node> getAllNodes() {
        return mAllNodes;
    }

    /**
     * 节点点击事件
     */
    public interface OnTreeNodeClickListener {
        void onNodeClick(Node node, int position);
    }

    /**
     * mark点击事件
     */
    public interface OnTreeMarkClickListener {
        void onMarkClick(View view);
    }

    /**
     * Source-retained annotation that only groups the two int values for mShowState; NORMAL_STATUS
     * is the starting value.
     */
    @Retention(AnnotationRetention.SOURCE)
    public @interface ShowState {
        int SEARCH_STATUS = 1;
        int NORMAL_STATUS = 2;
    }
}
