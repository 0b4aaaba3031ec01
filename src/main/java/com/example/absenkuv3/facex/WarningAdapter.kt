package com.example.absenkuv3.facex

import android.content.Context
import android.widget.ArrayAdapter

/** Shows each warning as a row of the dialog's list. */
class WarningAdapter(context: Context, warnings: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, warnings)
