// Stand-in for the Realm-generated accessor interface of com.garvatix.models.TransactionRecord
// (Realm database, shortened to af): the methods the model overrides.
package io.realm;

public interface af {
    String A();

    String B();

    String C();

    void a(int i);

    void d(String s);

    void e(String s);

    void f(String s);

    void g(String s);

    void h(String s);

    void i(String s);

    void j(String s);

    void k(String s);

    String l();

    void l(String s);

    String m();

    void m(String s);

    String n();

    void n(String s);

    String o();

    void o(String s);

    String p();

    void p(String s);

    String q();

    void q(String s);

    String r();

    void r(String s);

    String s();

    void s(String s);

    String t();

    void t(String s);

    int u();

    String v();

    String w();

    String x();

    String y();

    String z();
}
