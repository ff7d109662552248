package com.cynonex.envp

import android.app.Activity
import android.content.Context

object MySharedPreference {


    //保存Sharedprefrence的方法
    fun saveStringData(context: Activity, key: String, info: String) {

        //获得sharedpreferences对象

        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        //获取编辑器
        val editor = sp.edit()

        //存储数据
        editor.putString(key, info)

        //提交数据，使用commit的话会立刻执行
        editor.apply()
    }

    //保存Sharedprefrence的方法
    fun saveBooleanData(context: Activity, key: String, info: Boolean) {

        //获得sharedpreferences对象

        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        //获取编辑器
        val editor = sp.edit()

        //存储数据
        editor.putBoolean(key, info)

        //提交数据，使用commit的话会立刻执行
        editor.apply()
    }

    /**
     * Each key uses its own preferences file named after the key, so reads must pass the same key
     * as the save.
     */
    fun getString(context: Activity, key: String): String? {

        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)

        //获取存储的数据
        // Returns an empty string, not null, when nothing was saved.
        return sp.getString(key, "")
    }

    fun getBoolean(context: Activity, key: String): Boolean? {

        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)

        //获取存储的数据
        // Defaults to true when the key was never saved.
        return sp.getBoolean(key, true)
    }

    //清除
    fun clearData(context: Activity, key: String) {

        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        // Clears the whole file named by key, which holds only that key's value.
        sp.edit().clear().apply()

    }
}
