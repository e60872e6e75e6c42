package com.zenletra.floatviewer2.model;

public class PlaylistObject {
}
