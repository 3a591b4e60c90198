/*
 * Brings RecyclerView-style holder recycling to ViewPager. instantiateItem takes a cached holder
 * of the page's type, or creates one through obtainViewHolder, and then binds it. destroyItem
 * detaches the holder's view and caches the holder by type. allViewHolders tracks every holder
 * ever created, so getItemPosition and notifyDataSetChanged can recognise live pages and rebind
 * them in place. Subclasses supply onCreateViewHolder, onBindViewHolder and getPageCount, and
 * override getItemType to get more than one cache bucket.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.ArrayList;

public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.PageViewHolder> extends PagerAdapter {

    /**
     * Initialize a new ViewHolder and its associated page view.
     *
     * @param container The ViewGroup into which the new View will be added.
     * @param viewType  The view type of the new View.
     * @return VH
     */
    public abstract VH onCreateViewHolder(ViewGroup container, int viewType);


    /**
     * Bind an existing ViewHolder's page view to a different position.
     * Any changes that need to be made to the page view to reflect the change in position
     * should be made here.
     *
     * @param holder   The ViewHolder whose contents should be updated to represent the contents
     *                 of the item at the given position.
     * @param position the position of the item within the adapter's data set.
     */
    public abstract void onBindViewHolder(VH holder, int position);


    /**
     * 返回可供本界面使用的 page 的个数
     *
     * @return page 个数
     */
    public abstract int getPageCount();


    /**
     * A ViewHolder describes an item view corresponding to a single page.
     */
    public static abstract class PageViewHolder {
        /**
         * The page view to be shown.
         */
        public final View itemView;

        public PageViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The most recently bound position of the page. It is -1 while the holder is not bound and
         * {@link PagerAdapter#POSITION_NONE} after its page has been destroyed.
         */
        int position = RecyclerView.NO_POSITION;

        /**
         * When a holder is recycled, it is simply removed from the ViewPager and if notifyDataSetChanged() is called
         * before it is reused again, its state would be lost. This field is used to keep track of such holders.
         */
        boolean recycled = false;
    }

    /**
     * 创建 ViewHolder 并记录下来.
     *
     */
    public final VH obtainViewHolder(ViewGroup container, int type) {
        // Holders are added here and never removed from allViewHolders, so the list only grows.
        VH holder = onCreateViewHolder(container, type);
        allViewHolders.add(holder);
        return holder;
    }


    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        PageViewHolder holder = (PageViewHolder) object;
        container.removeView(holder.itemView);
        // Marked recycled so notifyDataSetChanged skips the holder while it sits in the cache.
        holder.recycled = true;
        //标记一下
        holder.position = PagerAdapter.POSITION_NONE;
        //缓存
        int type = getItemType(position);
        // A missing bucket yields a new list, and put stores it; putting back an existing bucket
        // changes nothing.
        ArrayList<VH> list = recycledViewHolders.get(type, new ArrayList<VH>());
        list.add((VH) holder);
        recycledViewHolders.put(type, list);
        onViewRecycled((VH) holder);
    }

    /**
     * 所有创建过的 {@link PageViewHolder}
     *
     */
    private final ArrayList<VH> allViewHolders = new ArrayList<>();

    /**
     * Used to keep track of all recycled ViewHolders
     */
    private final SparseArray<ArrayList<VH>> recycledViewHolders = new SparseArray<>();

    /**
     * <p>A dummy view type used in recycledViewHolders</p>
     *
     * @see #getItemType(int)
     */
    private final static int DUMMY_TYPE = 0;

    /**
     * 最初是存储 page 的集合, 这里只是个计数值
     *
     */
    @Override
    public int getCount() {
        return getPageCount();
    }

    /**
     * Unknown objects are reported as unchanged.
     *
     */
    @Override
    public int getItemPosition(Object object) {
        // Objects this adapter did not create are reported as unchanged.
        if (object == null)
            return PagerAdapter.POSITION_UNCHANGED;
        PageViewHolder holder = (PageViewHolder) object;
        if (!allViewHolders.contains(holder))
            return PagerAdapter.POSITION_UNCHANGED;
        // A live holder reports its bound position, so the pager keeps the page where it is, and
        // after destroyItem the value is POSITION_NONE. For example, if the page count drops from
        // 5 to 3, a holder bound at 4 returns POSITION_NONE and the pager destroys it, while one
        // bound at 1 stays.
        int position = holder.position;
        // Users might have called notifyDataSetChanged() which removed the holder
        if (position >= getPageCount())
            position = PagerAdapter.POSITION_NONE;
        return position;
    }

    /**
     * 如果有则复用, 没有则创建, 并且会对内容重新绑定数据
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int type = getItemType(position);
        //之前缓存的VH
        ArrayList<VH> list = this.recycledViewHolders.get(type);
        VH vh; //当前需要对应的VH
        // Cached holders are taken oldest first. The position is cleared before binding gives the
        // holder its new one.
        if (StringUtils.isNotEmpty(list)) {
            //有可用缓存,那么启用既可,重新绑定
            vh = list.remove(0);
            vh.position = RecyclerView.NO_POSITION;
        } else { //没有可用缓存就新建
            vh = obtainViewHolder(container, type);
        }
        //绑定数据,将相应positon的数据和相应的内容界面绑定
        bindViewHolder(vh, position);
        container.addView(vh.itemView, 0);
        return vh;
    }

    /**
     * 将viewpager里面的 PageViewHolder 绑定到给定 PageViewHolder 对应的 page 位置上.
     *
     */
    public final void bindViewHolder(VH holder, int position) {
        // Used whenever a holder takes a position, so that position and recycled always describe
        // the page the holder shows.
        holder.position = position; //设定position
        holder.recycled = false;
        onBindViewHolder(holder, position); //调用绑定,将相应positon的数据和相应的内容界面绑定
    }

    /**
     * 这里默认直接比较是否相等
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        //对比view和holder是否从属
        return view == ((PageViewHolder) object).itemView;
    }

    /**
     * 增加了进行强制更新界面内容的本质
     * <p/>
     */
    @Override
    public final void notifyDataSetChanged() {
        // Calling super first lets the pager destroy pages that getItemPosition now rejects.
        // destroyItem marks those recycled, so the loop below skips them.
        super.notifyDataSetChanged();
        //调用每一个已经存在的itemview进行刷新
        for (VH holder : allViewHolders) {
            //未回收且位置仍有效时重新绑定
            if (holder.recycled == false && holder.position < getPageCount()) {
                // Live pages are rebound at their current position and get new data without being
                // destroyed or recreated.
                onBindViewHolder(holder, holder.position);
            }
        }
    }

    /**
     * If deriving classes want to use multiple page types, getItemType() should be overridden
     *
     * @return The page type for the given position
     */
    public int getItemType(int position) {
        // Every page uses the single bucket DUMMY_TYPE unless this is overridden, so any cached
        // holder can serve any position.
        return DUMMY_TYPE;
    }

    /**
     * This method will be invoked if a page is recycled by a ViewPager.
     * <p/>
     * By default, do nothing.
     */
    public void onViewRecycled(VH holder) {
    }
}
