package cn.galnenia.dragrecyclerview;

/**
 * <p>description：监听接口</p>
 *
 */

public interface OnItemChangeListener {
    /**
     * 开始移动
     */
    void onItemMoved(int position, int targetPosition);

    /**
     * 停止移动
     *
     * @return 是否设置点击事件生效
     */
    boolean onItemDrop(int position);
}
