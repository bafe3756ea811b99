/*
 * Welcome screen model that adds nothing beyond what BaseModel provides.
 */
package com.mellevo.android.ui.welcome

import com.mellevo.android.ui.BaseModel

class WelcomeModel : BaseModel(), WelcomeFeature.Model
