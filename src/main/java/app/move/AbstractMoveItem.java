/*
 * Runs one move operation as a fixed sequence: an unprivileged attempt first, then, only when the
 * source lies on the second storage volume, a check for a stored granted uri and a privileged
 * attempt. Subclasses supply both attempts and may widen the volume test. The result code, 0
 * success, 1 failure, 2 access needed, tells the runner whether to show a guide and retry.
 */
package app.move;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.app.files.model.FileTaskResult;
import com.app.files.util.GuideState;
import com.app.files.util.StorageUtils;

import java.util.List;

/**
 * 移动操作抽象，提供权限检查、文件/文件夹重命名(移动)、特权移动等功能
 * 结果状态：0 成功，1 失败，2 需要申请授权
 *
 * @param <T> 移动的目标
 */
public abstract class AbstractMoveItem<T extends FileTaskResult> implements MoveItem<T> {
    protected T target;

    AbstractMoveItem(T target) {
        this.target = target;
    }

    /**
     * 移动的目标，参数一般是原文件和目标文件的路径
     */
    @Override
    public T getTarget() {
        return target;
    }

    @Override
    public int execute(Context context, boolean grantPermission, MoveTaskRunner task) {
        // An empty source path skips every attempt and falls through to the failure code 1.
        if (!TextUtils.isEmpty(getSourcePath())) {
            // 1. 尝试直接移动
            if (tryDirect(context, task)) {
                return 0;
            }

            // 2. 检查权限
            List<String> volumes = StorageUtils.getStorageVolumes(context);
            if (!volumes.isEmpty() && volumes.size() >= 2) {
                // Only index 1 of the volume list is tested, so with fewer than two volumes a
                // failed direct attempt ends as failure.
                String extra = volumes.get(1);
                if (matchesRoot(extra)) {
                    // 在第二个存储卷里的文件，需要申请权限
                    // 系统版本低于 5.1 时无法申请权限，直接返回失败
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        return 1;
                    }

                    // 检查已授权路径，尚未授权则需要申请
                    GuideState allowState = GuideState.getInstance();
                    if (TextUtils.isEmpty(allowState.getGrantedUri())) {
                        // No privileged attempt is made before a granted uri is stored, whatever
                        // grantPermission says.
                        return 2;
                    }

                    // 3. 尝试提权移动
                    if (tryPrivileged(context, task)) {
                        return 0;
                    }

                    // 不允许再次授权时直接提示失败
                    if (!grantPermission) {
                        // The runner passes false on its retry and after the first grant, so a
                        // privileged failure then ends as 1 instead of another request.
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        }
        // 判断为失败错误

        return 1;
    }

    /**
     * 提权移动
     */
    abstract protected boolean tryPrivileged(Context context, MoveTaskRunner task);

    /**
     * 直接移动文件
     */
    abstract protected boolean tryDirect(Context context, MoveTaskRunner task);

    /**
     * 取原文件的路径
     */
    public String getSourcePath() {
        target.getPath();
        return target.getPath();
    }

    /**
     * 提供文件操作时权限的判断
     *
     * @param volume 存储卷路径
     * @return 是否位于该存储卷
     */
    protected boolean matchesRoot(String volume) {
        // Default test: a plain prefix match of the source path against the volume path.
        return getSourcePath().startsWith(volume);
    }

}
