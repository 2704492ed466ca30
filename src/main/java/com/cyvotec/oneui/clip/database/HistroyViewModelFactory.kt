/*
 * Lets the ViewModel provider build a ClipViewModel with the given repository. create returns one
 * when the requested class is ClipViewModel or one of its supertypes, and throws for any other
 * class.
 */
package com.cyvotec.oneui.clip.database

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModel을 위한 팩토리 생성자를 만듭니다.
 */
class HistroyViewModelFactory(private val repository: ClipRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ClipViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ClipViewModel(repository) as T
        }
        // Any class that ClipViewModel cannot be assigned to ends here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
