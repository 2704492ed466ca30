package kr.co.cyvotec.util;

import android.os.AsyncTask;

/**
 * 스레드 풀에서 병렬로 실행되는 AsyncTask
 */
public abstract class ThreadedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** execute() 대신 호출한다. 스레드 풀에서 실행하고 자신을 돌려준다. */
    @SafeVarargs
    public final ThreadedAsyncTask<Params, Progress, Result> executeStart(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    /** 작업 밖(업로드 리스너 등)에서 진행 상황(현재, 전체)을 알린다. */
    @SuppressWarnings("unchecked")
    public void publishProgress(Progress current, Progress total) {
        // an array of the values' own class: a Kotlin onProgressUpdate(vararg Int?) casts what it gets to Integer[]
        Progress[] values = (Progress[]) java.lang.reflect.Array.newInstance(current.getClass(), 2);
        values[0] = current;
        values[1] = total;
        super.publishProgress(values);
    }
}
