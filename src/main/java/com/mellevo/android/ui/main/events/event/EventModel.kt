/*
 * Event screen model with no members beyond its base class.
 */
package com.mellevo.android.ui.main.events.event

import com.mellevo.android.ui.BaseModel

class EventModel : BaseModel(), EventFeature.Model
