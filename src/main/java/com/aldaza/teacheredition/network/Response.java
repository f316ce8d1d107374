/*
 * Base callback for RequestExecutor: the Type given to the constructor tells Gson which
 * ResponseData subclass to build, onSucceed receives it, and onError shows the AppError message as
 * a yellow toast on a BaseActivity or a plain toast otherwise.
 */
package com.aldaza.teacheredition.network;

import android.app.Activity;

import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseActivity;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.lang.reflect.Type;

public abstract class Response<T extends ResponseData> {
	private Type mType;
	public Response(Type type){
		mType = type;
	}
	public Type dataType(){
		return mType;
	}
	/**
	 * 
	 * @param networkData 固定内容格式的数据
	 */
	public abstract void onSucceed(T networkData);
	
	public void onError(Activity activity,AppError error){
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).showYellowToast(error.getMsg());
		}else{
			CommonUtils.toast(error.getMsg());
		}
	}

	/**
	 * 子类可以复写此方法，进行UI展示。
	 */
	public void onErrorWithData(T t) {

	}
}
