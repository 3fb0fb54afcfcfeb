/*
 * Stores and reads SharedPreferences values and shows toasts through static companion functions
 * that use the MyApp.instance context. putData and getData pick the typed SharedPreferences call
 * from the runtime type of the value or default, so a value must be read back with a default of
 * the type it was written with. The preference file name defaults to the package name unless
 * another name is passed. The toast helpers post to the main looper, so they can be called from
 * any thread, and logE writes to the error log.
 */
package cn.selmedor.eyefocus.tool

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import cn.selmedor.eyefocus.app.MyApp

/**
 * SP 的助手类
 */

class SPUtils {

    companion object {

        /**
         * 保存数据
         * name 对应 key值
         * o 对应 value
         * key 文件名称（可不传）
         * */
        fun <T> putData(name: String, o: T, key: String = MyApp.instance.packageName) {
            // Each of putData, getData and clearData opens the file by name, so the same file name
            // must be passed on write and on read or the value is not found.
            val sharedPreferences =
                MyApp.instance.getSharedPreferences(key, Context.MODE_PRIVATE)

            val editor: SharedPreferences.Editor = sharedPreferences.edit()

            // Only Int, String, Boolean, Float and Long are written. A value of any other type,
            // including null, matches no branch, and nothing is stored. commit writes
            // synchronously on the calling thread.
            when (o) {
                is Int -> editor.putInt(name, o).commit()

                is String -> editor.putString(name, o).commit()

                is Boolean -> editor.putBoolean(name, o).commit()

                is Float -> editor.putFloat(name, o).commit()

                is Long -> editor.putLong(name, o).commit()

            }
        }

        /**
         * 取出保存的数据
         * name 对应key值
         * o 默认赋值
         * */
        fun <T> getData(name: String, o: T, s: String = MyApp.instance.packageName): T? {
            val sharedPreferences = MyApp.instance
                .getSharedPreferences(s, Context.MODE_PRIVATE)

            // The default both chooses the getter and is returned when the key is absent, e.g.
            // getData("phone", "") yields "" for a missing key. A default outside the five types
            // returns null without reading. The cast to T is unchecked.
            return when (o) {
                is Int -> sharedPreferences.getInt(name, o) as T?

                is String -> sharedPreferences.getString(name, o) as T?

                is Boolean -> sharedPreferences.getBoolean(name, o) as T?

                is Float -> sharedPreferences.getFloat(name, o) as T?

                is Long -> sharedPreferences.getLong(name, o) as T?

                else -> null
            }

        }

        /***
         * 清除保存的东西
         * */
        fun clearData(k: String = MyApp.instance.packageName) {
            val shared = MyApp.instance.getSharedPreferences(k, Context.MODE_PRIVATE)
            // Removes every key in this one file only; other preference files keep their values.
            shared.edit().clear().commit()
        }

        fun toastLong(constant: String) {
            // Empty text and the literal string "null" are dropped, and nothing is shown.
            if (constant.isNotEmpty() && constant != "null") {
                // Posting to the main looper creates the Toast on the UI thread even when the
                // caller runs on a background thread.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        MyApp.instance,
                        constant,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        fun toastShort(constant: String) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    MyApp.instance,
                    constant,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }


        fun toastShort2(constant: String) {
            Handler(Looper.getMainLooper()).post {
                val toast = Toast.makeText(
                    MyApp.instance,
                    constant,
                    android.widget.Toast.LENGTH_SHORT
                )
                // Centers the toast on screen with no offset.
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }


        fun toastShortCenter(constant: String) {
            Handler(Looper.getMainLooper()).post {
                val toast = Toast.makeText(
                    MyApp.instance,
                    constant,
                    android.widget.Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }

        }

        fun toastShortCenter2(constant: String) {
            // Uses the same empty and "null" filter as toastLong, but shows the toast centered.
            if (constant.isNotEmpty() && constant != "null") {
                Handler(Looper.getMainLooper()).post {
                    val toast = Toast.makeText(
                        MyApp.instance,
                        constant,
                        android.widget.Toast.LENGTH_LONG
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }

        fun logE(constant: String, tag: String = "121345") {
            Log.e(tag, constant)
        }

    }
}
