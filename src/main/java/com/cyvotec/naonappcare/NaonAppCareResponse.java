/*
 * Callbacks the hosting activity implements to receive check results and errors.
 */
package com.cyvotec.naonappcare;

import android.os.Bundle;

public interface NaonAppCareResponse {	
	public void appCareCheckResult(int type, final String result, Bundle data);
	public void appCareCheckError(int type, String message);
}
