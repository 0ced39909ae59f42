package com.garreno.app.base

import androidx.appcompat.app.AppCompatActivity

/** The activity that hosts the app's fragments. */
open class BaseHost : AppCompatActivity()
