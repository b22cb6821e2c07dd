/*
 * Shows a PlaceSearchFragment in the container view, seeded with a country code carried in the
 * launch Intent. newIntent writes the code under "country_code" and setupContent reads the same
 * key, so the two strings must stay in step. A fragment is created and added only when the
 * container does not already hold one.
 */
package com.mingle.twine.activities.mylocation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import kc.ActivityPlaceSearchBinding
import placesearch.PlaceSearchFragment

class PlaceSearchActivity : BaseActivity() {
    private lateinit var binding: ActivityPlaceSearchBinding
    /**
     * This holds either the fragment restored by the FragmentManager or the one created here. It
     * is assigned only in setupContent.
     */
    private var placeSearchFragment: PlaceSearchFragment? = null

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_place_search)
        val bundle = intent?.extras
        // A recreated screen keeps the fragment the FragmentManager restored.
        placeSearchFragment = supportFragmentManager.findFragmentById(R.id.container) as PlaceSearchFragment?
        if (placeSearchFragment != null) return
        // A missing extra, or no extras at all, hands a null country code to the factory.
        placeSearchFragment = PlaceSearchFragment.newInstance(bundle?.getString("country_code"))
        supportFragmentManager.beginTransaction()
            .add(R.id.container, placeSearchFragment!!)
            .commit()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?, countryCode: String?): Intent {
            return Intent(context, PlaceSearchActivity::class.java).apply {
                putExtra("country_code", countryCode)
            }
        }
    }
}
