/*
 * Gives each screen fragment a layout hook, a view setup hook and an optional loading hook, plus
 * its own view model. Subclasses supply the layout and the setup and do not override the view
 * callbacks themselves. The view model is built only when first read.
 */
package com.evrovio.pet.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.evrovio.pet.network.EvrovioPetViewModel

/**
 * Fragment counterpart of BaseActivity: inflates getLayoutId(), then runs initView before
 * onRequestData once the view exists.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so every read returns the same
     * instance. Lazy, so the provider is asked only on first use rather than while the fragment is
     * being constructed.
     */
    val evrovioPetViewModel: EvrovioPetViewModel by lazy {
        ViewModelProviders.of(this).get(EvrovioPetViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after initView so a request's result can be written into views that are already set
        // up.
        onRequestData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    /**
     * Empty by default, so screens that load nothing need not override it.
     */
    open fun onRequestData() {
    }
}
