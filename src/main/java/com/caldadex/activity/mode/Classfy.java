package com.caldadex.activity.mode;

import java.io.Serializable;

public class Classfy implements Serializable {
}
