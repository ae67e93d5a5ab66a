package com.baidu.location;

import android.os.Environment;

interface a0 {
  final String i = "baidu_location_service";
  final int b = 204;
  final int c_3 = 209;
  final int e_2 = 42;
  final int f_2 = 52;
  final int g_2 = 110;
  final int h_2 = 31;
  final int J = 207;
  final int j_2 = 206;
  final int K = 21;
  final int k_2 = 3;
  final int l_2 = 101;
  final int M = 61;
  final int m_2 = 57;
  final int N = 64;
  final int n = 28;
  final int o_2 = 23;
  final int P = 205;
  final int p = 27;
  final int Q = 11;
  final int q_2 = 15;
  final int r_2 = 4;
  final int s_2 = 63;
  final int t_2 = 201;
  final int u = 62;
  final int v_3 = 91;
  final int w_2 = 71;
  final int x = 41;
  final int y_2 = 81;
  final int z_2 = 56;
  final int try_ = 92;
  final int do__2 = 25;
  final int for_ = 2;
  final int goto_ = 14;
  final int if_ = 203;
  final int int_ = 111;
  final int long_ = 202;
  final int A = 54;
  final int B = 55;
  final int else_ = 12;
  final int C = 51;
  final int case_ = 43;
  final int char_ = 26;
  final int new_ = 208;
  final int D = 53;
  final int E = 13;
  final int F = 12000;
  /**
   * L and byte_ share the value 1, so one switch cannot take both as case labels.
   */
  final int L = 1;
  final int void_ = 24;
  final int byte_ = 1;
  final int G = 22;
  /**
   * Read once, when the interface is first initialized. Unlike the other fields it is not a
   * compile-time constant, so it cannot be used as a switch label.
   */
  final String I = Environment.getExternalStorageDirectory().getPath()+ "/baidu/tempdata";
  final int O = 5120;
  final int H = 65;
  final int d_2 = 0;
}
