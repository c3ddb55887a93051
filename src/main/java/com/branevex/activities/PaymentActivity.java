package com.branevex.activities;
public class PaymentActivity extends BaseActivity {}
