package com.lanvelix.cbframework;

import com.lanvelix.cbframework.templatemanager.CBTemplateManager;

/**
 * 模板更新监听器
 */
public abstract class CBTemplateUpdateListener implements CBTemplateManager.TemplateUpdateListener {

    /**
     * 开始更新过程
     */
    @Override
    public void onStart() {
    }

    /**
     * 更新进度
     */
    @Override
    public void onProgress(int progress) {
    }

    /**
     * 更新过程失败时触发
     */
    @Override
    public void onFailed(int exceptionCode) {
    }

    /**
     * 更新过程成功时触发
     */
    @Override
    public void onSuccess() {
    }
}
