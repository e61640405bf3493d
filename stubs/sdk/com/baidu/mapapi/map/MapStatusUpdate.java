// Stand-in for the Baidu Map SDK's MapStatusUpdate.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
