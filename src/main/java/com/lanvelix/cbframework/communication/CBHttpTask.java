/*
 * Base task holding an HttpPost that subclasses execute in doTask, which returns null here. cancel
 * aborts the post only while the task is cancelable and in STATE_DOING, then hands over to
 * CBTask.cancel.
 */
package com.lanvelix.cbframework.communication;

import com.lanvelix.cbframework.CBConstant;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.taskexecutor.CBTaskListener;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 对于httppost的任务封装
 */
public class CBHttpTask extends CBTask<JSONObject>{
	
	private HttpPost httpPost;
	
	public CBHttpTask(){
		super();
	}
	
	public CBHttpTask(CBTaskListener<JSONObject> listener){
		super(listener);
	}

	@Override
	public void cancel() {
		if(cancelable && state == CBConstant.STATE_DOING){
			// Before setHttpPost has been called there is nothing to abort, and only CBTask.cancel
			// runs.
			if(httpPost != null){
				httpPost.abort();
			}
			super.cancel();
		}
	}
	
	@Override
	public JSONObject doTask() {
		return null;
	}

	public HttpPost getHttpPost() {
		return httpPost;
	}

	public void setHttpPost(HttpPost httpPost) {
		this.httpPost = httpPost;
	}

	
}
