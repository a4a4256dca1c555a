/*
 * An empty AppCompatActivity subclass, so any activity extending it behaves as a plain
 * AppCompatActivity.
 */
package com.jalnenor.userfeedback.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
