package app.move;

import android.content.Context;

import com.app.files.model.FileTaskResult;

/**
 * 一个移动操作项
 *
 */
public interface MoveItem<T extends FileTaskResult> {

    /**
     * 移动的目标，参数一般是原文件和目标文件的路径
     */
    T getTarget();

    /**
     * 代表一个移动重命名的操作，
     *
     * @param context
     * @param grantPermission 是否弹出授权
     * @param task            移动任务
     * @return 结果状态
     */
    int execute(Context context, boolean grantPermission, MoveTaskRunner task);
}
