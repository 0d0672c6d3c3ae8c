package com.teltenix.joiselfcare.framework.utils

import android.text.TextUtils
import android.util.Patterns

import java.util.regex.Pattern

class StringUtils {
    companion object {
        private const val PASSWORD_PATTERN = "^.{8,}$"
        private var PASSWORD_ONE_CAP = "[A-Z]"
        private var PASSWORD_ONE_SMALL = "[a-z]"
        private var PASSWORD_ONE_NUM = "[0-9]"

        /**
         * matches() requires the whole string to be one address, so surrounding spaces fail.
         */
        fun isEmailValid(aString: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(aString).matches()
        }

        /**
         * Requires at least 8 characters, with at least one ASCII uppercase letter, lowercase letter
         * and digit anywhere in the string; letters outside A-Z/a-z, such as 'É', count toward
         * neither class.
         */
        fun isPasswordValid(aString: String): Boolean {
            return !TextUtils.isEmpty(aString)
                    && Pattern.compile(PASSWORD_PATTERN).matcher(aString).matches()
                    && isPasswordContainCap(aString)
                    && isPasswordContainSmall(aString)
                    && isPasswordContainNum(aString)
        }

        private fun isPasswordContainCap(aString: String): Boolean {
            return Pattern.compile(PASSWORD_ONE_CAP).matcher(aString).find()
        }

        private fun isPasswordContainSmall(aString: String): Boolean {
            return Pattern.compile(PASSWORD_ONE_SMALL).matcher(aString).find()
        }

        private fun isPasswordContainNum(aString: String): Boolean {
            return Pattern.compile(PASSWORD_ONE_NUM).matcher(aString).find()
        }
    }
}
