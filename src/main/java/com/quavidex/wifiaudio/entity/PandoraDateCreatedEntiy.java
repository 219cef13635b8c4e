package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * When a station was created; nothing of it is read.
 */
public class PandoraDateCreatedEntiy implements Serializable {
}
