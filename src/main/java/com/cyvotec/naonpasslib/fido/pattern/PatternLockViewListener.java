package com.cyvotec.naonpasslib.fido.pattern;

import java.util.List;

/**
 * PatternLockView 의 입력 상태를 받는 리스너
 */
public interface PatternLockViewListener {

    /** 패턴 그리기 시작 */
    void onStarted();

    /** 점이 하나 더해질 때마다 호출 */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** 손가락을 뗐을 때 그려진 패턴 */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** 패턴이 지워짐 */
    void onCleared();
}
