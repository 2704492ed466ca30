/*
 * Shows a loading screen in the FIDO flow by inflating the loading layout, binding the shared view
 * model and this fragment, and loading the loading_type2 drawable into the image view through
 * Glide.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.databinding.ContentLoadingBinding

class LoadingFragment : FidoFragment() {
    private lateinit var binding: ContentLoadingBinding

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.content_loading, container, false)
        val view = binding.root as ViewGroup
        binding.viewmodel = viewModel
        binding.fragment = this

        // The cast ties bindings to the hosting activity's lifecycle.
        binding.setLifecycleOwner(context as LifecycleOwner)
        // When the fragment has no context, the image load is skipped.
        context?.let {
            Glide.with(it).load(R.drawable.loading_type2).into(binding.loadingImage)
        }
        return view
    }
}
