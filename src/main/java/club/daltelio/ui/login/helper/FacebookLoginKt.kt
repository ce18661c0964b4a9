package club.daltelio.ui.login.helper
