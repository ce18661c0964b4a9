package club.daltelio.ui.login.signup
