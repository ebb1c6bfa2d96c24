/*
 * Offers two cards that open the inland or the international consignment form. A signed-in user
 * goes straight to the chosen form, and anyone else is sent to LoginActivity instead. The login
 * state is read at the moment of the tap, not when the view is set up, so signing in and returning
 * here takes effect without rebuilding the fragment.
 */
package com.evrovio.pet.fragment

import android.content.Intent

import androidx.cardview.widget.CardView

import com.evrovio.pet.R
import com.evrovio.pet.activity.InlandConsignActivity
import com.evrovio.pet.activity.InternationConsignActivity
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.base.BaseFragment
import com.evrovio.pet.base.MyApplication

class PublishFm : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fm_publish
    }

    override fun initView() {
        requireView().findViewById<CardView>(R.id.cv_guonei).setOnClickListener {
            if (MyApplication.getInstances().isLogin())
                startActivity(Intent(requireActivity(), InlandConsignActivity::class.java))
            else
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.cv_guoji).setOnClickListener {
            if (MyApplication.getInstances().isLogin())
                startActivity(Intent(requireActivity(), InternationConsignActivity::class.java))
            else
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }
    }

    override fun onRequestData() {
    }

}
