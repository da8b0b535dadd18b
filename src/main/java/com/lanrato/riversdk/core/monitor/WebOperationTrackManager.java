/*
 * Collects user operations reported from a web page as JSON, stores them, and reports them as
 * custom_sdk_ui events grouped by operation type. addOperation parses each entry, queues it for a
 * background loop that inserts it through WebOperationsDao, and appends it to the in-memory map
 * from type to operation strings. While a type is current, interceptUrl adds the distinct hosts
 * outside the SDK base URL to that type's list. reportOperations sends the in-memory map and
 * reportExistedOperations rebuilds a map from stored rows; both then run reset, while
 * reportThirdPartPayResult sends and drops a single type.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.common.utils.ValueUtils;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

// 记录WebView内点击记录并进行上报
public class WebOperationTrackManager {
    public static final String TAG = "WebOperationTrackManager";

    private static final String TYPE="type";
    private static final String EVENT="event";
    private static final String EXTENTPARAM="extentParam";

    // 上报第三方支付结果
    private static final String RESULT="result";
    private static final String CODE="code";
    private static final String MESSAGE="message";

    /**
     * Read under double-checked locking; volatile lets other threads see the fully constructed
     * instance.
     */
    private volatile static WebOperationTrackManager instance;

    // 当前sdk中的可信的域名信息
    private String mBaseUrl;

    // 当前操作类型操作
    private String mCurrentOperationType;

    // 数据队列
    private BlockingDeque<WebOperationNode> mOperationQueue = new LinkedBlockingDeque<>();
    /**
     * Set after the storage loop is submitted, so later startRecordOperations calls do not submit
     * another one.
     */
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false);

    // key: type, value: operations list
    private Map<String,List<String>> mOperationMap = new HashMap<>();

    private WebOperationTrackManager(){
    }

    public static WebOperationTrackManager getInstance(){
        if(instance==null){
            synchronized (WebOperationTrackManager.class){
                if(instance==null){
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the in-memory map and the current type, and asks WebOperationsDao to delete the rows
     * before the current time, so reported operations are not sent again.
     */
    private void reset(){
        mOperationMap.clear();
        mCurrentOperationType = null;
        WebOperationsDao.getInstance().deleteBefore(System.currentTimeMillis());
    }

    /**
     * Expects JSON with type, event and extentParam, and optString turns missing keys into empty
     * strings. Invalid JSON is printed and dropped. The node is queued for storage even when type
     * is empty, but only a non-empty type becomes current and enters the map.
     */
    public void addOperation(String urlJson){
        LogHelper.i(TAG,"addOperation");

        try {
            JSONObject obj = new JSONObject(urlJson);
            String type = obj.optString(TYPE);
            String event = obj.optString(EVENT);
            String extentParam = obj.optString(EXTENTPARAM);

            WebOperationNode node = new WebOperationNode(type,event,extentParam, ValueUtils.getTimestamp());
            mOperationQueue.add(node);

            // Called after queuing so that the loop picks the node up; once the flag is set, the
            // call does nothing.
            startRecordOperations();

            if(!TextUtils.isEmpty(type)){
                // 更新当前操作类型
                mCurrentOperationType = type;
                addOperation(node,mOperationMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean existOperations(){
        return mOperationMap.size() > 0;
    }

    /**
     * Keeps only hosts that do not contain mBaseUrl, so setSDKBaseUrl must be called first,
     * because String.contains throws on a null argument. A host is added only to an existing list
     * for the current type, so nothing is recorded before addOperation sets a type, and each host
     * is stored once per type.
     */
    public void interceptUrl(String url){

        if(!TextUtils.isEmpty(url)){

            Uri uri = Uri.parse(url);

            String host = uri.getHost();

            // 只记录不属于sdk可信域名的请求
            if(host!=null && !host.contains(mBaseUrl)){
                List<String> urlList = mOperationMap.get(mCurrentOperationType);
                if(urlList!=null){
                    // 如果后续点击行为触发多次相同域名请求，此处只对不同域名进行记录
                    if(!urlList.contains(host)){
                        urlList.add(host);
                    }
                }
            }
        }
    }

    /**
     * Runs on a ThreadUtils worker: it loads the stored nodes, rebuilds a type-to-operations map
     * with the same formatting as addOperation, and reports it. An empty result sends nothing and
     * leaves the state alone.
     */
    public void reportExistedOperations(){
        LogHelper.i(TAG,"reportExistedOperations");

        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<WebOperationNode> existedNodeList = WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis());
                if(existedNodeList.size()==0){
                    return;
                }
                LogHelper.i(TAG,"existedOperations size="+existedNodeList.size());

                Map<String,List<String>> operationsMap = new HashMap<>();
                for(WebOperationNode node : existedNodeList){
                    addOperation(node,operationsMap);
                }
                reportOperations(operationsMap);
            }
        });
    }

    public void reportOperations(){
        reportOperations(mOperationMap);
    }

    /**
     * Sends one custom_sdk_ui event per type, with the type as the event key and its list under
     * operations. reset runs afterwards on the same worker, so it also clears mOperationMap and
     * the stored rows when the map passed in was rebuilt from storage.
     */
    private void reportOperations(final Map<String,List<String>> operationsMap){
        LogHelper.i(TAG,"reportOperations");
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Set<String> keys = operationsMap.keySet();
                for(String key : keys){
                    Map<String,Object> metaData = new HashMap<>();
                    metaData.put("operations", operationsMap.get(key));
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",key,metaData);
                }
                reset();
            }
        });
    }

    /**
     * Nodes with an empty type are ignored. Example: a node with type pay, operation click and
     * extentParam vip adds "click|vip" under pay; with an empty extentParam it adds just "click".
     */
    private void addOperation(WebOperationNode node,Map<String,List<String>> operationMap){
        if(!TextUtils.isEmpty(node.getType())){
            List<String> metaDataList = operationMap.get(node.getType());
            if(metaDataList==null){
                metaDataList = new ArrayList<>();
                operationMap.put(node.getType(),metaDataList);
            }
            StringBuilder builder = new StringBuilder(node.getOperation());
            if(!node.getExtentParam().isEmpty()){
                builder.append("|");
                builder.append(node.getExtentParam());
            }
            metaDataList.add(builder.toString());
        }
    }

    /**
     * Parses the JSON into a map with Gson and sends one custom_sdk_ui event for its type, holding
     * that type's recorded operations plus every field of the result. It then drops the type from
     * memory and deletes its stored rows on a worker. operations is null when nothing was
     * recorded, and a result field named operations overrides it because putAll runs last. Parse
     * or cast failures are caught and printed.
     */
    public void reportThirdPartPayResult(String jsonResult){
        LogHelper.i(TAG,"reportThirdPartPayResult");
        try{
            Map<String,Object> data = GsonUtils.getInstance().fromJson(jsonResult,Map.class);
            String type = (String) data.get(TYPE);
            if(!type.isEmpty()){
                List<String> metaDataList = mOperationMap.get(type);
                Map<String,Object> metaData = new HashMap<>();
                metaData.put("operations", metaDataList);
                metaData.putAll(data);
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",type,metaData);
                mOperationMap.remove(type);
                mCurrentOperationType = null;
                ThreadUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        WebOperationsDao.getInstance().deleteBy(type);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSDKBaseUrl(String baseUrl){
        mBaseUrl = baseUrl;
    }

    /**
     * Submits an endless loop that blocks on take() and inserts each queued node, so storage
     * happens off the caller's thread in queue order. An interrupt is printed and the loop keeps
     * waiting.
     */
    public void startRecordOperations(){
        if(!mIsStartOperate.get()){
            LogHelper.i(TAG,"startRecordOperations");
            ThreadUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    while (true){
                        try {
                            WebOperationNode node = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(node);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mIsStartOperate.set(true);
        }
    }
}
