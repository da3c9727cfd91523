/*
 * Runs one HTTP request off the UI thread with Android's AsyncTask, turns the response text into a
 * typed result and reports it to a CallBack on the UI thread. onPreExecute adds the task to the
 * current activity's task list and records that activity's class name on the callback.
 * doInBackground fetches through NetWorkUtil, unwraps the service envelope in processResponseData,
 * converts the text by entityType or an AdapterEntity, then optionally runs a ProcessEntity.
 * Background failures are stored in field t instead of thrown. onPostExecute or onCancelled then
 * removes the task from the list and calls onCall, onError or onCanceled.
 */
package android.enhance.wzlong.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.activity.BaseActivity;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.exception.CommunicationException;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.NetWorkUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class AsyncRequestTask<E> extends AsyncTask<Integer, Object, E> {
	/**
	 * May be null; every use below checks it first, so a task without a callback still runs but
	 * reports nothing.
	 */
	private CallBack<? super E> callBack;
	private String url;
	/**
	 * The task list of the activity that was current in onPreExecute, or null when there was none;
	 * the task removes itself from it when it finishes or is cancelled.
	 */
	private List<AsyncTask<?,?,?>> asyncTaskList;
	/**
	 * Each constructor sets only one of entityType and adapterEntity; doInBackground checks
	 * entityType first, and when both are null the response text is discarded and the result is
	 * null.
	 */
	private Class<?> entityType;
	private AdapterEntity<? extends E> adapterEntity;
	private ProcessEntity<? super E, ? extends E> processEntity;
	private Map<String, String> headerMap;
	private Map<String, Object> paramMap;
	private boolean isPost;
	/**
	 * The failure caught in doInBackground; onPostExecute calls onError when it is non-null and
	 * onCall otherwise.
	 */
	private Throwable t;
	
	/**
	 * Fallback for failures that onError does not turn into a message itself.
	 */
	public interface ErrorProcessor {
		public void process(Throwable t, CallBack<?> callBack);
	}
	
	/**
	 * Runs on the background thread after conversion, only for a non-null entity; the task is
	 * passed in so it can call setProcessProgress.
	 */
	public interface ProcessEntity<I,O> {
		public O processEntity(I initObj, AsyncRequestTask<?> asyncRequestTask) throws Exception;
	}
	
	/**
	 * Custom parser that receives the response text after processResponseData has unwrapped it.
	 */
	public interface AdapterEntity<E> {
		public E getEntity(String data) throws Exception;
	}
	
	public static abstract class CallBack<E> {
		private ErrorProcessor errorProcessor;
		/**
		 * Set by onPreExecute; currentActivityIsResume(true) compares it with the resumed
		 * activity, so toasts from a request appear only in the activity that started it.
		 */
		private String inActivityName;
		/**
		 * For codes 1 and 6, also shows the message as a toast, whether or not the dialog was
		 * opened.
		 */
		private boolean promitTowTimesInd;
		
		public CallBack() {}
		public CallBack(ErrorProcessor errorProcessor) {
			this.errorProcessor = errorProcessor;
		}
		public CallBack(boolean promitTowTimesInd) {
			this.promitTowTimesInd = promitTowTimesInd;
		}
		public CallBack(ErrorProcessor errorProcessor, boolean promitTowTimesInd) {
			this.errorProcessor = errorProcessor;
			this.promitTowTimesInd = promitTowTimesInd;
		}
		
		public void onPreRequest() {}
		public abstract void onCall(E result);
		public void onProgressUpdate(String progressName, int progressVal, int progressMaxVal) {}
		public void onError(Throwable t) {
			// Suffix for the string resource keys, such as "en" + "_" + "US" giving "en_US", so
			// the lookup key becomes "networkBreaked_en_US"-style "networkBreakeden_US".
			final Locale locale = BaseApplication.getAppContext().getResources().getConfiguration().locale;
			final String language = locale.getLanguage() + "_" + locale.getCountry();
			// A CommunicationException whose errorInCommunication is true skips this switch and
			// reaches errorProcessor, like any other non-JSON throwable.
			if (t instanceof CommunicationException && !((CommunicationException)t).errorInCommunication) {
				switch (((CommunicationException)t).errorCode) {
					case 1:
						final BaseActivity currentActivity
							= BaseApplication.getCurrentActivity();
						// With no resumed activity nothing is shown, and the break also skips the
						// extra toast further down.
						if (currentActivity == null || !currentActivity.isResumeInd()) break;
						synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
							// alertDialogCount keeps at most one of these dialogs open at a time;
							// every path that raises it must lower it again: a button, the
							// dialog's window going with its activity, or a failed show.
							if (SystemConfig.alertDialogCount == 0) {
								SystemConfig.alertDialogCount++;
								try {
									new AlertDialog.Builder(currentActivity)
										.setTitle(BaseApplication.stringResource.get("promit"+language))
										.setMessage(BaseApplication.stringResource.get("networkBreaked"+language))
										.setPositiveButton(BaseApplication.stringResource.get("sure"+language),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
															SystemConfig.alertDialogCount--;
															try {
																// SDK levels above 10 open the general settings
																// screen; for example, SDK 9 opens the wireless
																// settings screen instead.
																currentActivity.startActivityForResult(new Intent(
																	Build.VERSION.SDK_INT>10 ? Settings.ACTION_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS
																), 0);
															} catch (Exception e) {
																LogUtil.e(e, "Boot network setting failred.\n");
															}
														}
													}
												}
											)
										.setNegativeButton(BaseApplication.stringResource.get("cancel"+language),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
															SystemConfig.alertDialogCount--;
														}
													}
												}
											)
										.setCancelable(false)
										.show().getWindow().getDecorView()
										.addOnAttachStateChangeListener(new AlertCountDecrementListener());
								} catch (Exception e) {
									SystemConfig.alertDialogCount--;
									alert(BaseApplication.stringResource.get("networkBreaked"+language));
								}
							}
						}
						// Runs even when another dialog was already open and this one was skipped.
						if (promitTowTimesInd) alert(BaseApplication.stringResource.get("networkBreaked"+language));
						break;
					case 2:
						alert(BaseApplication.stringResource.get("responseTimeout"+language));
						break;
					case 3:
						alert(BaseApplication.stringResource.get("routeNotFound"+language));
						break;
					case 4:
						alert(BaseApplication.stringResource.get("serviceError"+language));
						break;
					case 5:
						alert(BaseApplication.stringResource.get("unknowNetworkError"+language));
						break;
					case 6:
						final BaseActivity currentActivity2
							= BaseApplication.getCurrentActivity();
						// Same single-dialog pattern as case 1, but with only a confirm button
						// that lowers the counter.
						if (currentActivity2 == null || !currentActivity2.isResumeInd()) break;
						synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
							if (SystemConfig.alertDialogCount == 0) {
								SystemConfig.alertDialogCount++;
								try {
									new AlertDialog.Builder(currentActivity2)
										.setTitle(BaseApplication.stringResource.get("promit"+language))
										.setMessage(BaseApplication.stringResource.get("notBind"+language))
										.setPositiveButton(BaseApplication.stringResource.get("sure"+language),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
															SystemConfig.alertDialogCount--;
														}
													}
												}
											)
										.setCancelable(false)
										.show().getWindow().getDecorView()
										.addOnAttachStateChangeListener(new AlertCountDecrementListener());
								} catch (Exception e) {
									SystemConfig.alertDialogCount--;
									alert(BaseApplication.stringResource.get("notBind"+language));
								}
							}
						}
						if (promitTowTimesInd) alert(BaseApplication.stringResource.get("notBind"+language));
						break;
					case 7:
						alert(BaseApplication.stringResource.get("userNotExists"+language));
						break;
					case 8:
						alert(BaseApplication.stringResource.get("userHasNotPower"+language));
						break;
					case 9:
						alert(BaseApplication.stringResource.get("userPwdError"+language));
						break;
					case 10:
						alert(BaseApplication.stringResource.get("userIsFreezed"+language));
						break;
					// Unknown codes are dropped silently when no errorProcessor was given.
					default:
						if (errorProcessor != null) errorProcessor.process(t, this);
				}
			} else if (t instanceof JSONException) {
				// Also covers the JSONException that doInBackground throws for an entityType it
				// cannot convert plain text into.
				alert(BaseApplication.stringResource.get("jsonFormatError"+language));
			} else if (errorProcessor != null) {
				errorProcessor.process(t, this);
			}
		}
		public void onCanceled(String info) {
			LogUtil.i("Entity [ "+info+" ] has bean canced.\n");
		}
		/**
		 * Judge current activity is resume or not.
		 * @param mustInSameActivity Want judget current activity is same 
		 * 		or not.
		 * @return current activity is resume or not.
		 */
		public final boolean currentActivityIsResume(boolean mustInSameActivity) {
			 final BaseActivity resultActivity
			 	= BaseApplication.getCurrentActivity();
			 // True only when some activity is resumed; with mustInSameActivity, its class name
			 // must also match inActivityName, unless that name is null because no activity was
			 // current when the request started.
			 return (resultActivity != null) && resultActivity.isResumeInd()
					 && (!mustInSameActivity || inActivityName == null
					 	|| inActivityName.equals(resultActivity.getClass().getName()));
		}
		public void alert(String msg) {
			if (currentActivityIsResume(true)) {
				Toast.makeText(BaseApplication.getAppContext(), msg , Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public AsyncRequestTask(CallBack<? super E> callBack,
			Class<?> entityType, String url, Map<String, String> headerMap, Map<String, Object> paramMap,boolean isPost) {
		this.callBack = callBack;
		this.entityType = entityType;
		this.url = url;
		this.headerMap = headerMap;
		this.paramMap = paramMap;
		this.isPost = isPost;
	}
	
	@SuppressWarnings("unchecked")
	public AsyncRequestTask(CallBack<? super E> callBack, 
			AdapterEntity<? extends E> adapterEntity, String url, Map<String, String> headerMap, Map<String, Object> paramMap,boolean isPost) {
		this.callBack = callBack;
		this.adapterEntity = adapterEntity;
		this.url = url;
		this.headerMap = headerMap;
		this.paramMap = paramMap;
		this.isPost = isPost;
	}

	/**
	 * doInBackground reads this field, so it must be set before execute to have any effect.
	 */
	public final void setProcessEntity(
			ProcessEntity<? super E, ? extends E> processEntity) {
		this.processEntity = processEntity;
	}

	@Override
	protected void onPreExecute() {
		final BaseActivity currentActivity = BaseApplication.getCurrentActivity();
		// Runs on the UI thread before doInBackground, so the task is listed in the activity
		// before any result can arrive.
		asyncTaskList = currentActivity == null ? null : currentActivity.getAsyncTaskList();
		if (asyncTaskList != null) asyncTaskList.add(this);
		if (callBack != null) {
			callBack.inActivityName = currentActivity != null
					? currentActivity.getClass().getName() : null;
			callBack.onPreRequest();
		}
		super.onPreExecute();
	}

	@Override
	public E doInBackground(Integer... param) {
		E entity = null;
		try {
			String data = NetWorkUtil.requestService(url, headerMap, paramMap,isPost);
			data = processResponseData(data);
			if (entityType != null) {
				// A JSON object becomes a Map, the raw String, a char, or otherwise a bean of
				// entityType.
				if (data.startsWith("{") && data.endsWith("}")) {
					if (Map.class == entityType) {
						entity = (E)JsonUtil.jsonToMap(data);
					} else if (String.class == entityType) {
						entity = (E)data;
					} else if (char.class == entityType || Character.class == entityType) {
						entity = (E)Character.valueOf(data.charAt(0));
					} else {
						entity = (E)JsonUtil.jsonToBean(data, entityType);
					}
				} else if (data.startsWith("[") && data.endsWith("]")) {
					// A JSON array is first parsed as a List, and only if that throws is it parsed
					// as an array of entityType.
					try {
						entity = (E)JsonUtil.jsonToList(data, entityType);
					} catch (Throwable t){
						entity = (E)JsonUtil.jsonToArray(data, entityType);
					}
				} else if (String.class == entityType) {
					entity = (E)data;
				} else if (int.class == entityType || Integer.class == entityType) {
					entity = (E)Integer.valueOf(data);
				} else if (long.class == entityType || Long.class == entityType) {
					entity = (E)Long.valueOf(data);
				} else if (double.class == entityType || Double.class == entityType) {
					entity = (E)Double.valueOf(data);
				} else if (float.class == entityType || Float.class == entityType) {
					entity = (E)Float.valueOf(data);
				} else if (boolean.class == entityType || Boolean.class == entityType) {
					// Boolean.valueOf does not throw; any text other than "true", in any letter
					// case, gives false.
					entity = (E)Boolean.valueOf(data);
				} else if (short.class == entityType || Short.class == entityType) {
					entity = (E)Short.valueOf(data);
				} else if (byte.class == entityType || Byte.class == entityType) {
					entity = (E)Byte.valueOf(data);
				} else if (char.class == entityType || Character.class == entityType) {
					entity = (E)Character.valueOf(data.charAt(0));
				} else {
					throw new JSONException("Data format exchange error.\n");
				}
			} else if (adapterEntity != null) {
				entity = adapterEntity.getEntity(data);
			}
			if (entity != null && processEntity != null)
				entity = (E) processEntity.processEntity(entity, this);
		} catch (Throwable t){
			this.t = t;
			if (entityType != null) {
				LogUtil.e(t, "Get data failred ["+entityType.getName()+"] .\n");
			} else {
				LogUtil.e(t, "Get data failred.\n");
			}
			entity = null;
		} finally {
			return entity;
		}
	}
	
	/**
	 * Process response message from service.
	 * @param data Raw response text from the service.
	 * @return After process correspond data.
	 * @throws Throwable When the service reports an error code or the response can not be parsed.
	 */
	protected String processResponseData(String data) throws Throwable {
		ResponseMsg resultMsg = null;
		// Get match data from service data.
		if (data.startsWith("{") && data.endsWith("}") &&
				(data.indexOf("\"code\":") != -1) &&
				(data.indexOf("\"data\":") != -1)) {
			final JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("code") && jsonObject.has("data")) {
				resultMsg = new ResponseMsg(null, 
						jsonObject.getInt("code"), jsonObject.getString("data"));
				if (jsonObject.has("jsessionid"))
					resultMsg.setJsessionid(jsonObject.getString("jsessionid"));
			}
		}
		if (resultMsg != null) {
			// Throw controller error.
			if (resultMsg.getCode() > 0) {
				throw new CommunicationException(
						resultMsg.getCode(), resultMsg.getData(), true);
			} else {
				// The data field may itself hold JSON text, which doInBackground then converts
				// like a plain response.
				data = resultMsg.getData().trim();
				// Save new jsessionid for later use.
				if (!StringUtil.isEmpty(resultMsg.getJsessionid())
						&& !StringUtil.equals(resultMsg.getJsessionid(), SystemConfig.getJsessionidValue())) {
					SystemConfig.setJsessionidValue(resultMsg.getJsessionid());
				}
			}
		}
		return data;
	}
	
	/**
	 * Meant to be called on the background thread, for example from a ProcessEntity;
	 * publishProgress hands the values to onProgressUpdate on the UI thread in the order name,
	 * value, maximum.
	 */
	public final void setProcessProgress(String progressName, int progressVal, int progressMaxVal) {
		publishProgress(progressName, progressVal, progressMaxVal);
	}

	@Override
	public void onProgressUpdate(Object... values) {
		// The casts depend on the value order that setProcessProgress publishes.
		if (callBack != null)
			callBack.onProgressUpdate(
					(String)values[0], (Integer)values[1], (Integer)values[2]);
	}

	@Override
	public void onPostExecute(E result) {
		if (!ListUtil.isEmpty(asyncTaskList) && asyncTaskList.contains(this))
			asyncTaskList.remove(this);
		if (callBack != null) {
			// A null result with no error, for example when an adapter returns null, still goes to
			// onCall.
			if (t == null) {
				callBack.onCall(result);
			} else {
				callBack.onError(t);
			}
		}
	}

	@Override
	public void onCancelled() {
		// Neither onCall nor onError runs after cancellation; the callback gets the entity type
		// name, the adapter class name, or null.
		if (!ListUtil.isEmpty(asyncTaskList) && asyncTaskList.contains(this))
			asyncTaskList.remove(this);
		if (callBack != null)
			callBack.onCanceled(entityType != null
				? entityType.getName() : (adapterEntity != null
					? adapterEntity.getClass().getName() : null));
	}
	
}
