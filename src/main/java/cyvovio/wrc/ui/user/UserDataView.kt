/*
 * Shows and edits a profile's date of birth, newsletter flag and country, all kept in the InPlayer
 * account's metadata map. Each time the view attaches, it fetches the account, and
 * onUserDataLoaded stores the user, fills the check box and dropdown, builds the date picker from
 * the parsed birth date and shows that date. A picked date flows through onDateSet into
 * dateOfBirth and the label. saveData writes the three fields back into the loaded metadata and
 * sends them with the full name. Until a load has succeeded, save does nothing and the date label
 * opens no picker, because both the user and the dialog are still null.
 */
package cyvovio.wrc.ui.user

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.FrameLayout

import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.account.InPlayerUser
import com.sdk.inplayer.model.error.InPlayerException

import java.util.Locale

import kotlinx.android.synthetic.main.user_data_view.view.*

import cyvovio.wrc.R

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class UserDataView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), DatePickerDialog.OnDateSetListener {
    /**
     * English display names for every ISO country code, with empty names dropped and the rest
     * sorted alphabetically; the dropdown is given these names rather than the codes.
     */
    private val countries = Locale.getISOCountries()
            .map { Locale(Locale.ENGLISH.language, it) }
            .map { it.getDisplayCountry(Locale.ENGLISH) }
            .filter { it.isNotEmpty() }
            .sorted()
    private var user: InPlayerUser? = null
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Defaults to today, since Joda's no-argument LocalDate is the current date in the default
     * time zone.
     */
    private var dateOfBirth: LocalDate = LocalDate()

    init {
        LayoutInflater.from(context).inflate(R.layout.user_data_view, this, true)
        dateOfBirthView.setOnClickListener {
            datePickerDialog?.show()
        }
        countryDropDown.data = countries
        saveDataButton.setOnClickListener { saveData() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        InPlayer.Account.getAccount { inPlayerUser: InPlayerUser?, _: InPlayerException? ->
            if (isAttachedToWindow) {
                inPlayerUser?.let {
                    onUserDataLoaded(inPlayerUser)
                }
            }
        }
    }

    private fun onUserDataLoaded(user: InPlayerUser) {
        this.user = user
        newsletterCheckBox.isChecked = (user.metadata["newsletter"] as? String) == "true"
        (user.metadata["date_of_birth"] as? String)?.let {
            if (it.isNotEmpty()) {
                try {
                    // Stored with slashes, for example "1990/07/04". An unparsable value falls
                    // back to today, and an empty value leaves the current one untouched.
                    dateOfBirth = LocalDate.parse(it, DateTimeFormat.forPattern("yyyy/MM/dd"))
                } catch (e: Exception) {
                    dateOfBirth = LocalDate()
                }
            }
        }
        (user.metadata["country"] as? String)?.let {
            if (it.isNotEmpty()) {
                countryDropDown.selected = it
            }
        }
        createDatePickerDialog()
        updateDateOfBirth()
    }

    private fun createDatePickerDialog() {
        try {
            // Android's picker months run from 0 while Joda's monthOfYear runs from 1 to 12, so
            // July (7) is passed as 6.
            datePickerDialog = DatePickerDialog(context, this, dateOfBirth.year, dateOfBirth.monthOfYear - 1, dateOfBirth.dayOfMonth)
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "date=${dateOfBirth}")
            e.printStackTrace()
        }
        // Stops dates after the present moment from being picked.
        datePickerDialog?.datePicker?.maxDate = DateTime.now().millis
    }

    private fun saveData() {
        // the account's own name and metadata are written back, so nothing is saved before they have loaded
        if (user == null) return
        val metadata: HashMap<String, String> = user?.metadata ?: hashMapOf()
        // Sends "default" as the name when the account has no full name.
        val username = user?.fullName ?: "default"
        // Uses the same pattern the loader parses, so a saved date reloads unchanged.
        metadata["date_of_birth"] = dateOfBirth.toString("yyyy/MM/dd")
        metadata["newsletter"] = newsletterCheckBox.isChecked.toString()
        countryDropDown.selected?.let {
            metadata["country"] = it
        }
        InPlayer.Account.updateAccount(username, metadata) { _: InPlayerUser?, error: InPlayerException? ->
            if (isAttachedToWindow) {
                responseStatus.visibility = View.VISIBLE
                if (error == null) {
                    responseStatus.setBackgroundColor(Color.GREEN)
                    responseStatus.text = context.getString(R.string.user_update_successfully)
                    Handler().postDelayed({ responseStatus.visibility = View.GONE }, 2000)
                } else {
                    responseStatus.setBackgroundColor(Color.RED)
                    responseStatus.text = "${error.errorCode}\n${error.errorsList}"
                }
            }
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Converts back from the picker's zero-based month, so 6 becomes July.
        dateOfBirth = LocalDate(year, month + 1, dayOfMonth)
        updateDateOfBirth()
    }

    private fun updateDateOfBirth() {
        dateOfBirthView.text = dateOfBirth.toString("yyyy/MM/dd")
    }
}
