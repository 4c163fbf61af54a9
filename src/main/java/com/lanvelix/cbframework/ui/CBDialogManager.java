/*
 * Shows alert and progress dialogs on a bound context from any thread by posting the work through
 * CBInvokeLater. The context is held weakly and counts as absent once its activity is finishing.
 * Only one wait dialog exists at a time: showing a new one dismisses the old one, and the static
 * waitDialog and waitTask pair ties it to its task so that only that task's completion hides it.
 * Until bindContext is called, every request is dropped.
 */
package com.lanvelix.cbframework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvelix.cbframework.common.util.CBInvokeLater;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.taskexecutor.CBTaskListenerAdapter;

import java.lang.ref.WeakReference;

/**
 * 对话框管理：在绑定的界面上显示消息框和等待框；可在任意线程调用，显示在主线程进行
 */
public class CBDialogManager {

	/**
	 * Weak so a bound activity can still be garbage-collected; once the reference is cleared,
	 * every request becomes a no-op.
	 */
	private static WeakReference<Context> contextReference;

	/**
	 * 当前等待框，只在主线程访问
	 */
	private static ProgressDialog waitDialog;

	/**
	 * 等待框对应的任务，只在主线程访问
	 */
	private static CBTask<?> waitTask;

	/**
	 * 绑定显示对话框的界面
	 */
	public static void bindContext(Context context) {
		contextReference = new WeakReference<Context>(context);
	}

	private static Context getContext() {
		WeakReference<Context> reference = contextReference;
		Context context = reference == null ? null : reference.get();
		// A finishing activity is treated as if no context were bound, so no dialog is attached to
		// it.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		return context;
	}

	/**
	 * 显示消息框
	 */
	public static void showMsgDlg(final String title, final String message) {
		CBInvokeLater.post(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (context == null) {
					return;
				}
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/**
	 * 显示等待框，任务结束时自动关闭；任务可取消时，取消等待框即取消任务
	 */
	public static <T> void showWaitDialog(final String message, final CBTask<T> task) {
		// Shared flag between the listener and the posted runnable: if the task has already
		// completed when the post runs, no dialog is shown.
		final boolean[] finished = new boolean[1];
		task.addTaskListener(new CBTaskListenerAdapter<T>() {
			@Override
			public void onComplete(int state, T result) {
				finished[0] = true;
				// Hides only when the current dialog belongs to this task, so a later wait dialog
				// for another task stays open.
				if (waitTask == task) {
					hideWaitDialogNow();
				}
			}
		});
		CBInvokeLater.post(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (finished[0] || context == null) {
					return;
				}
				// Dismisses any earlier wait dialog before replacing it.
				hideWaitDialogNow();
				ProgressDialog dialog = new ProgressDialog(context);
				dialog.setMessage(message);
				// The back key cancels the dialog only for cancelable tasks, and the cancel
				// listener then cancels the task.
				dialog.setCancelable(task.isCancelable());
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						task.cancel();
					}
				});
				// Set before show so that the task's onComplete can find this dialog and hide it.
				waitDialog = dialog;
				waitTask = task;
				dialog.show();
			}
		});
	}

	/**
	 * 关闭等待框
	 */
	public static void hideWaitDialog() {
		CBInvokeLater.post(new Runnable() {
			@Override
			public void run() {
				hideWaitDialogNow();
			}
		});
	}

	private static void hideWaitDialogNow() {
		// Clears both fields even when the dialog is no longer showing, so waitTask never refers
		// to a finished dialog.
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				try {
					waitDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// 界面已销毁
				}
			}
			waitDialog = null;
			waitTask = null;
		}
	}
}
