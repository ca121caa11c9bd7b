package com.caldadex.activity.mode;

import java.io.Serializable;

public class Brand implements Serializable {
}
