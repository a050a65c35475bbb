/*
 * Builds six text styles once at class load and keeps them in styles. There is a 28/36 headline,
 * 20 and 18 sizes with weight e, 16/24 and 14/20 body sizes with weight c, and a 14 label with
 * weight d. Every size goes through s_2.l.
 */
package typography;

import C0.m_2;

import I.L_2;

import V5.s_2;

import x0.t_2;

public abstract class Typography {
   public static final L_2 styles;

   static {
      m_2 weight = m_2.f;
      long fontSize = s_2.l(28);
      long lineHeight = s_2.l(36);
      t_2 headline = new t_2(fontSize, weight, lineHeight, 16646137);
      weight = m_2.e;
      fontSize = s_2.l(20);
      // Styles without a line height pass 0L and share a different final int argument from those
      // that set one.
      t_2 title = new t_2(fontSize, weight, 0L, 16777209);
      fontSize = s_2.l(18);
      t_2 subtitle = new t_2(fontSize, weight, 0L, 16777209);
      weight = m_2.c;
      fontSize = s_2.l(16);
      lineHeight = s_2.l(24);
      t_2 body = new t_2(fontSize, weight, lineHeight, 16646137);
      fontSize = s_2.l(14);
      lineHeight = s_2.l(20);
      t_2 bodySmall = new t_2(fontSize, weight, lineHeight, 16646137);
      weight = m_2.d;
      fontSize = s_2.l(14);
      t_2 label = new t_2(fontSize, weight, 0L, 16777209);
      styles = new L_2(headline, title, subtitle, body, bodySmall, label, 26935);
   }
}
