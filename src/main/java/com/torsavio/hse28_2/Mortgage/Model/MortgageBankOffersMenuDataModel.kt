package com.torsavio.hse28_2.Mortgage.Model

import android.content.Context

/**
 * Model of the bank offers menu. The menu comes with the offers list's answer (MortgageDataModel's
 * results.menu), so this model sends no request of its own.
 */
class MortgageBankOffersMenuDataModel(val context: Context)
