package com.caldadex.activity.mode;

import java.io.Serializable;

public class Effect implements Serializable {
}
