package club.daltelio.ui.login.login
