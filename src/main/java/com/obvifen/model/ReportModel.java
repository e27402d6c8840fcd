/*
 * Serializable type that declares no fields or methods of its own.
 */
package com.obvifen.model;

import java.io.Serializable;

public class ReportModel implements Serializable{
}
